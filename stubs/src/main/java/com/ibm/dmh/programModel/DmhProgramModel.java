/*
 * Plain stand-in for a program model (the statements and their flow) built for control flow
 * analysis; the stand-in model is empty.
 */
package com.ibm.dmh.programModel;

public class DmhProgramModel {
}
