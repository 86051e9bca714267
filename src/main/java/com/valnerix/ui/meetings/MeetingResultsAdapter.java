/*
 * An empty class in the meetings package that declares no fields or methods.
 */
package com.valnerix.ui.meetings;

public class MeetingResultsAdapter {
}
