/*
 * Creates a query engine by reflection from a key; for example, "Google" loads GoogleQuery in this
 * package. It returns null if loading or construction fails.
 */
package com.velvolia.launcherpad.webquery;

public class QueryFactory {

    private static final String sPackageName = QueryFactory.class.getPackage()
                .getName();

    public static QueryProxy getInstance(String key) {
        QueryProxy proxy = null;
        try {
            // Needs a class named key + "Query" in this package, with an accessible no-argument
            // constructor, that implements QueryProxy.
            Class<?> c = Class.forName(sPackageName + "." + key + "Query");
            proxy = (QueryProxy) c.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxy;
    }
}
