// Stand-in for the drone camera module's SDK: its callback interface and playback time record.
package com.fh.lib;

public class Define {

    public interface CbDataInterface {
        void cb_data(int type, byte[] data, int dataSize);
    }

    /** Start and stop time of a recorded file, in microseconds. */
    public class PBRecTime {
        public long pbStartTime;
        public long pbStopTime;
    }
}
