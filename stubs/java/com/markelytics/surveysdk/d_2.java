// Replacement for the survey SDK (com.markelytics.surveysdk), under the names the app calls: the survey server's list is read from a JSON file.
package com.markelytics.surveysdk;

/** One available survey. */
public class d_2 {
    private final String title;
    private final int rewardPoints;
    private final int lengthMinutes;
    private final String link;

    public d_2(String title, int rewardPoints, int lengthMinutes, String link) {
        this.title = title;
        this.rewardPoints = rewardPoints;
        this.lengthMinutes = lengthMinutes;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public int getRewardPoints() {
        return rewardPoints;
    }

    public int getLengthMinutes() {
        return lengthMinutes;
    }

    /** The URL that opens the survey. */
    public String getLink() {
        return link;
    }
}
