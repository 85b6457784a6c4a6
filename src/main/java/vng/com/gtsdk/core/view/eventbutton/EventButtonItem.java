package vng.com.gtsdk.core.view.eventbutton;

/**
 * One entry of the floating event button. index orders the entries, show "true" keeps it, and a
 * timeStamp of "-1" marks the customer support entry. The margins keep the dragged position.
 */
public class EventButtonItem {
    /**
     * index and show are strings, so they are compared as text, not as numbers or booleans.
     */
    public String index = "0";
    public String show = "true";
    public String timeStamp = "";
    public String link = "";
    public String imageLink = "";
    public String imageReddotLink = "";
    public boolean isFirst;
    public boolean isReddot;
    public int leftMargin;
    public int topMargin;
}
