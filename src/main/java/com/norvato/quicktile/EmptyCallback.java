/*
 * Declares no members of its own and only marks the class as a TaskCallback.
 */
package com.norvato.quicktile;

import task.TaskCallback;

public final class EmptyCallback implements TaskCallback {

}
