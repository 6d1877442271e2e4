/*
 * The remote config reply. Gson fills data with the reward ad id and its show time, which the
 * tests see stored in DataManager, and with the splash ad id.
 */
package com.ixleria.Stellarium;

public class SystemEntity {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String jiliAdId;
        private long jiliAdShowTime;
        /**
         * When this is empty, the launch goes straight to the main screen, as StartPreActivityTest
         * shows.
         */
        private String startAppAdId;

        public String getJiliAdId() {
            return jiliAdId;
        }

        public long getJiliAdShowTime() {
            return jiliAdShowTime;
        }

        public String getStartAppAdId() {
            return startAppAdId;
        }
    }
}
