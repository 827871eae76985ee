/*
 * Tracks the byte progress of one download and tells a delegate only when a change is worth
 * showing. It then turns the stored totals into a fraction and a size text. handleProgressUpdate
 * is the only writer, and the calculate methods read the values stored by the last significant
 * update, so between such updates they report older numbers.
 */
package com.brisanor.android.lcmn.models;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadProgressCalculator {
    public interface DownloadProgressCalculatorDelegate {
        void downloadStateSignificantlyChanged();
    }

    // -------------------------------------------------------------------------
    // MARK: - Variables
    // -------------------------------------------------------------------------

    public DownloadProgressCalculatorDelegate delegate;

    private int totalBytesRead;
    private int totalBytesExpectedToRead;
    private long lastUpdateTime = 0;
    private List<Integer> averageBytesRead = new ArrayList<Integer>();

    // -------------------------------------------------------------------------
    // MARK: - Updates
    // -------------------------------------------------------------------------

    public void handleProgressUpdate(int byteCount, int contentLength) {
        long now = System.currentTimeMillis();
        // A change is significant when the total size changes, when the download reaches or passes
        // the stored total, or when more than a second has passed. The first call with a
        // non-negative byteCount is always significant, because the stored total starts at 0.
        boolean isSignificantChange = (contentLength != totalBytesExpectedToRead || byteCount >= totalBytesExpectedToRead || now - lastUpdateTime > 1000);
        int diff = byteCount - totalBytesRead;

        if (isSignificantChange) {
            totalBytesRead = byteCount;
            totalBytesExpectedToRead = contentLength;
            lastUpdateTime = now;

            if (delegate != null) {
                delegate.downloadStateSignificantlyChanged();
            }
        } else {
            // A minor update stores only the bytes gained since the last stored count, so the
            // shown values stay as they were.
            averageBytesRead.add(diff);
        }
    }

    public String calculateDownloadProgressString() {
        // The text ends with a space followed by the speed text, for example "1.5 KB / 3 MB ".
        return getSizeStringFromSize(totalBytesRead, false) + " / " + getSizeStringFromSize(totalBytesExpectedToRead, false) + " " + getAverageSpeedString();
    }

    public float calculateDownloadProgress() {
        if (totalBytesExpectedToRead > 0) {
            // For example, 512 of 2048 bytes gives 0.25, and a total of zero or less gives 0
            // instead of a division by zero.
            return (float)totalBytesRead / totalBytesExpectedToRead;
        } else {
            return 0;
        }
    }


    //----------------------------------------------------------------------------------------------
    // region Private Methods
    //----------------------------------------------------------------------------------------------

    private String getSizeStringFromSize(long contentLength, boolean isShort) {
        if (contentLength <= 0)
            return "0";

        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the power of 1024 at or below the size. For 1536, the log ratio is about
        // 1.06, so it is 1 and the result is "1.5 KB"; for 1023 it is 0 and the result is "1,023
        // B". Sizes held in an int stay below 2^31, so the index stays at most 3.
        int digitGroups = (int) (Math.log10(contentLength) / Math.log10(1024));
        String suffix = isShort ? "" : " " + units[digitGroups];
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");

        return decimalFormat.format(contentLength / Math.pow(1024, digitGroups)) + suffix;
    }

    private String getAverageSpeedString() {
        // Average speed is not currently computed.
        return "";
    }

    // endregion


}
