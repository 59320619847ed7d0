package com.belsatra.weixiao.model.jentity;

/**
 * The account in a class: master (1 when it is the class master), the class's camera service, its check-in
 * settings, the student's VIP status, the student number bound in the class (0 none) and whether the
 * account has left the class (quit).
 */
public class ClassFragmentProfileEntity {

    public int master;
    public Camera camera;
    public CheckIn checkin;
    public Vip vip;
    public long number;
    public boolean quit;

    /**
     * Only 1 counts, so any other value, not just 0, means not the master.
     */
    public boolean isMaster() {
        return master == 1;
    }

    /** open: the camera service is opened for the class; url: the page that tells about it. */
    public static class Camera {
        public boolean open;
        public String url;
    }

    /**
     * Copy into CheckInStatusEntity to hand on; this class is not Serializable.
     */
    public static class CheckIn {
        public int school;
        public int card;
        public int authority;
    }

    /** status 0 not opened, 1 paid, 3 or 4 expired. */
    public static class Vip {
        public int status;
    }
}
