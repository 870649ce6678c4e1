/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package jp.co.velsavex.NinjaPingPong;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.velsavex.NinjaPingPong.permission.C2D_MESSAGE";
    }
}
