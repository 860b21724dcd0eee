/*
 * Two-level menu response: data lists the top entries, each with the name, url and fid of the
 * sub-entry type plus its own sub list of sub-entries.
 */
package com.miratro.app.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DataAllMenu extends SimpleResponse {

    private static final long serialVersionUID = -6857085345101470033L;


    public static class DataSubMenu implements Serializable {

        private static final long serialVersionUID = -5386874287614164528L;
        public String name;
        public String url;
        public String fid;
    }

    public static class DataMenu extends DataSubMenu {

        private static final long serialVersionUID = -3186815023002193516L;

        public ArrayList<DataSubMenu> sub;
    }

    public ArrayList<DataMenu> data;
}
