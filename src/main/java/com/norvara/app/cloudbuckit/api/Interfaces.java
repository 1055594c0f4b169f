/*
 * Holds one callback interface that reports which row of a mood layout was clicked.
 */
package com.norvara.app.cloudbuckit.api;

public class Interfaces {

    public interface OnMoodLayoutClick  {
        void moodLayoutClicked(int row);
    }

}
