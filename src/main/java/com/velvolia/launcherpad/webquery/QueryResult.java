/*
 * One search hit, exposing its title and its URL.
 */
package com.velvolia.launcherpad.webquery;

public interface QueryResult {

    public String getResultUrl();

    public String getResultTitle();

}
