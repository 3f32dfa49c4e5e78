/*
 * One history or favourite row; visitTime holds the logTime milliseconds.
 */
package com.k20.go.data;

import java.util.Date;

public class HistoryItem {
    public int id;
    public String url;
    public String title;
    public String logo;
    public Date visitTime;
}
