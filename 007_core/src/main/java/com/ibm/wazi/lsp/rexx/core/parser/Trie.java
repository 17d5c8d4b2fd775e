package com.ibm.wazi.lsp.rexx.core.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A character trie of words. Keys are always stored with their exact casing. Case-insensitive mode
 * only affects prefix lookup.
 */
public class Trie {
	
	private final Node root;
	
	private final boolean caseSensitivePrefixMatching;
	
	/**
	 * The parent link lets delete climb back toward the root without recursion.
	 */
	private class Node {
		public Node parent;
		public Map<Character, Node> children;
		public boolean endOfWord;
		
		public Node(Node parent) {
			this.parent = parent;
			children = new HashMap<Character, Node>();
			endOfWord = false;
		}
	}
	
	
	public Trie() {
		root = new Node(null);
		caseSensitivePrefixMatching = true;
	}
	
	public Trie(boolean caseSensitivePrefixMatching) {
		root = new Node(null);
		this.caseSensitivePrefixMatching = caseSensitivePrefixMatching;
	}
	
	public void insert(String key) {
		Node current = root;
		// Iterates through key and checks if a character in the key has a Node in current.children.
		// Creates and links a new node if not. Then, current is set to the current.children node 
		// containing that character.
		for (char character : key.toCharArray()) {
			// Inserting "" marks the root itself as a word, which getPrefixMatches("") then
			// returns.
			current.children.putIfAbsent(character, new Node(current));
			current = current.children.get(character);
		}
		// If we reached this point, then key is in the trie but not marked as word, so mark it as a 
		// word.
		current.endOfWord = true;
	}
	
	/**
	 * Iteratively deletes the keys specified in the trie by navigating up the tree. 
	 * @param key - word to remove
	 */
	public void delete(String key) {
		// Deleting a key whose path is missing returns without change. A path that exists only as
		// a prefix just has its already-false flag cleared.
		Node current = root;
		// Iterates through the key being removed and checks if all characters are in the current node
		// children. If at any point this becomes false then we fail early. If it is true then the 
		// function continues until current is set to the end of the Trie called.
		char[] characters = key.toCharArray();
		int length = characters.length;
		int i = 0;
		for (i = 0; i < length; i++) {
			char character = characters[i];
			current = current.children.get(character);
			if (current == null) return;
		}
		// The word is still in the trie main branches and will now need to have this key's endOfWord 
		// boolean turned off.
		current.endOfWord = false;
		// If the deleted key has any saved keys, do not remove it as it is still holding these 
		// recorded keys.
		if (!current.children.isEmpty()) return;
		// If the deleted key does not have any unique keys saved then we remove all the nodes that 
		// are terminating with just the deleted key. This is done by creating a reference to current
		// for the iteration below and traversing it until it ends up null, no more keys are linked 
		// as next keys, it is not the end of a word beacuse it could be an ending of an intersecting
		// word or it could be the root.
		while ((current != null) && (current.children.isEmpty()) && (!current.endOfWord) && (i > 0)) {
			// Pre-decrementing pairs each removed node with the character linking it from its
			// parent. Stopping at i == 0 keeps the root, and the loop also stops at a node that
			// ends another word.
			char character = characters[--i];
			Node parent = current.parent;
			// The node is unlinked from its parent before its map is nulled, so no traversal can
			// reach a node with null children.
			parent.children.remove(character);
			delete(current);
			current = parent;
		}
	}
	
	/**
	 * Deletes all references of the given node to its dependencies.
	 * @param node - node to clear
	 */
	private void delete(Node node) {
		node.children.clear();
		// After this call the node is unusable, because any lookup through it would throw. It must
		// already be detached.
		node.children = null;
	}
	
	/**
	 * Returns true if and only if the Trie contains key. The search stops early at the 
	 * first character of key without a matching branch.
	 * @param key - word to look up
	 * @return true if key is a word in the Trie
	 */
	public boolean search(String key) {
		Node current = root;
		// Iterates through the key being searched and checks if all characters are in a Node in 
		// current.children. If at any point this becomes false then we fail early. If it is true then 
		// the function continues until current is set to the end of key given to be searched.
		for (char character : key.toCharArray()) {
			current = current.children.get(character);
			if (current == null) {
				return false;
			}
		}
		// A key present only as a path, such as "hel" when only "hello" was inserted, gives false.
		return current.endOfWord;
	}
	
	/**
	 * Returns a List of Strings in the Trie that start with the given prefix String.
	 * E.g. if the Trie is {"hello", "helloworld", "helper"}, the prefix "hel" will 
	 * return {"hello", "helloworld", "helper"}, and a prefix of "hell" will return 
	 * {"hello", "helloworld"}. A prefix of "hello" will return {"hello", "helloworld"} 
	 * and a prefix of "hellos" will return an empty list. If prefix is itself a word 
	 * in the Trie, then the list will contain prefix.
	 * @param prefix - prefix to complete
	 * @return words starting with prefix
	 */
	public List<String> getPrefixMatches(String prefix) {
		// Given empty string then we must return all the words
		if (prefix.isEmpty()) return getNodeWords(prefix, root);
		// In case-insensitive mode, each cased character branches into both its upper and lower
		// subtrees. The prefix is rewritten so results carry the stored casing: for {"abc","ABd"},
		// the prefix "Ab" returns "ABd" and then "abc". A prefix of n letters can visit up to 2^n
		// paths.
		char character = prefix.charAt(0);
		char upper = Character.toUpperCase(character);
		char lower = Character.toLowerCase(character);
		// Digits and punctuation have one case, so a single lookup is enough.
		if (caseSensitivePrefixMatching || upper == lower) {
			return getPrefixMatches(prefix, 1, root.children.get(character));
		}
		String prefixUpper = replaceIndexWithCharacter(prefix, 0, upper);
		String prefixLower = replaceIndexWithCharacter(prefix, 0, lower);
		List<String> matches = new ArrayList<>();
		matches.addAll(getPrefixMatches(prefixUpper, 1, root.children.get(upper)));
		matches.addAll(getPrefixMatches(prefixLower, 1, root.children.get(lower)));
		return matches;
	}
	
	/**
	 * Returns a List of Strings that can complete out given prefix String.
	 * The set of Strings returned contains prefix if and only if it is a
	 * word in the Trie.
	 * @param prefix - whole prefix String that we are passing
	 * @param index - index position within prefix currently being processed
	 * @param current - Node being tested for the existence of keys in current.children for prefix
	 * @return Prepended String array with words containing the given prefix
	 */
	private List<String> getPrefixMatches(String prefix, int index, Node current) {
		// If there are no matches the current node/path is returned as an empty list
		if (current == null) return new ArrayList<String>();
		List<String> words = new ArrayList<String>();
		// If the current node ends a word past the end of the prefix, record it
		if (current.endOfWord && index > prefix.length()) words.add(prefix.substring(0, index));
		// We know the prior character was mapped so we must now search the respective deeper nodes
		// for character of string at index
		if (index == prefix.length()) {
			// getNodeWords adds the prefix itself when this node ends a word, which is why the
			// prefix appears exactly when it is a stored word.
			words.addAll(getNodeWords(prefix, current));
			return words;
		}
		char character = prefix.charAt(index);
		char upper = Character.toUpperCase(character);
		char lower = Character.toLowerCase(character);
		if (caseSensitivePrefixMatching || upper == lower) {
			words.addAll(getPrefixMatches(prefix, index + 1, current.children.get(character)));
			return words;
		}
		String prefixUpper = replaceIndexWithCharacter(prefix, index, upper);
		String prefixLower = replaceIndexWithCharacter(prefix, index, lower);
		words.addAll(getPrefixMatches(prefixUpper, index + 1, current.children.get(upper)));
		words.addAll(getPrefixMatches(prefixLower, index + 1, current.children.get(lower)));
		return words;
	}
	
	/**
	 * Returns a List of all words stored at or below the given Trie Node, each 
	 * prepended with sequence.
	 * @param sequence - characters leading to current
	 * @param current - node to collect words from
	 * @return words below current
	 */
	private List<String> getNodeWords(String sequence, Node current) {
		// Recursion depth equals the longest remaining word length. Result order follows HashMap
		// key iteration, so it is unspecified.
		if (current == null) return new ArrayList<String>();
		List<String> words = new ArrayList<String>();
		if (current.endOfWord) words.add(sequence);
		Iterator<Character> characters = current.children.keySet().iterator();
		while (characters.hasNext()) {
			char character = characters.next();
			String sub = sequence + character;
			words.addAll(getNodeWords(sub, current.children.get(character)));
		}
		return words;
	}
	
	private static String replaceIndexWithCharacter(String string, int index, char character) {
		// Replaces one character, for example ("ab", 0, 'A') gives "Ab". The index must be within
		// the string.
		return string.substring(0, index) + character + string.substring(index + 1);
	}
}
