// Stand-in for the native panorama/streaming library's NativeObject, written in plain Java.
package mt.libpanoview.common;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Two services of the native library:
 * <ul>
 * <li>the horizontal-adjustment texture grid for an equirectangular (2:1) image, and</li>
 * <li>a stream client: StartRtmpClient opens a TCP connection to the rtmp:// URL's host and port
 * (1935 by default), with no RTMP handshake; each Send writes one record
 * {type byte (9 video, 8 audio), 4-byte big-endian length, 8-byte big-endian time in ms, bytes}.</li>
 * </ul>
 */
public class NativeObject {
    private static final int DEFAULT_PORT = 1935;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int TYPE_AUDIO = 8;
    private static final int TYPE_VIDEO = 9;

    private static NativeObject sInstance;

    private Socket socket;
    private DataOutputStream out;

    public static synchronized NativeObject getInstance() {
        if (sInstance == null) {
            sInstance = new NativeObject();
        }
        return sInstance;
    }

    /**
     * Fills out with rows x cols (u, v) pairs, row by row, in grid units of a w x h
     * equirectangular map (u = 0..w left to right, v = 0..h top to bottom). Grid point (i, j) is
     * the direction with longitude i/w*360-180 and latitude 90-j/h*180; it is rotated by
     * R = Ry(phi) * Rx(theta) * Rz(gam) (degrees; y is the vertical axis, x points right at
     * longitude 90, z forward at longitude 0) and the rotated direction's map position is written.
     */
    public void GetHorizontalAdjustmentSmallMatrix(int w, int h, int cols, int rows, float phi, float theta,
                                                   float gam, float[] out) {
        int k = 0;
        double[][] r = multiply(rotY(Math.toRadians(phi)), multiply(rotX(Math.toRadians(theta)), rotZ(Math.toRadians(gam))));
        for (int j = 0; j < rows; j++) {
            double lat = Math.PI / 2 - Math.PI * j / h;
            double cosLat = Math.cos(lat);
            double sinLat = Math.sin(lat);
            for (int i = 0; i < cols; i++) {
                double lon = 2 * Math.PI * i / w - Math.PI;
                double x = cosLat * Math.sin(lon);
                double y = sinLat;
                double z = cosLat * Math.cos(lon);
                double rx = r[0][0] * x + r[0][1] * y + r[0][2] * z;
                double ry = r[1][0] * x + r[1][1] * y + r[1][2] * z;
                double rz = r[2][0] * x + r[2][1] * y + r[2][2] * z;
                double rLon = Math.atan2(rx, rz);
                double rLat = Math.asin(Math.max(-1, Math.min(1, ry)));
                out[k++] = (float) ((rLon + Math.PI) / (2 * Math.PI) * w);
                out[k++] = (float) ((Math.PI / 2 - rLat) / Math.PI * h);
            }
        }
    }

    private static double[][] rotX(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new double[][]{{1, 0, 0}, {0, c, -s}, {0, s, c}};
    }

    private static double[][] rotY(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new double[][]{{c, 0, s}, {0, 1, 0}, {-s, 0, c}};
    }

    private static double[][] rotZ(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new double[][]{{c, -s, 0}, {s, c, 0}, {0, 0, 1}};
    }

    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] m = new double[3][3];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row][col] = a[row][0] * b[0][col] + a[row][1] * b[1][col] + a[row][2] * b[2][col];
            }
        }
        return m;
    }

    /**
     * Connects to rtmp://host[:port]/... (closing any earlier connection). The audio parameters
     * are accepted for the caller's sake; the record format does not carry them.
     *
     * @return 0 when connected, -1 for a URL that is not rtmp://host[:port]/..., -2 when the
     * connection fails
     */
    public synchronized int StartRtmpClient(String url, int sampleRate, int channels) {
        closeConnection();
        if (url == null || !url.regionMatches(true, 0, "rtmp://", 0, 7)) {
            return -1;
        }
        String rest = url.substring(7);
        int slash = rest.indexOf('/');
        String authority = slash < 0 ? rest : rest.substring(0, slash);
        String host = authority;
        int port = DEFAULT_PORT;
        int colon = authority.lastIndexOf(':');
        if (colon >= 0) {
            host = authority.substring(0, colon);
            try {
                port = Integer.parseInt(authority.substring(colon + 1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        if (host.isEmpty() || port <= 0 || port > 65535) {
            return -1;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket = s;
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
            return -2;
        }
    }

    public synchronized void StopRtmpClient() {
        closeConnection();
    }

    /** @return 0 when written, -1 without a connection or for a bad range, -2 when writing failed */
    public synchronized int SendRtmpVideo(byte[] data, int offset, int length, long timeMs) {
        return send(TYPE_VIDEO, data, offset, length, timeMs);
    }

    /** @return 0 when written, -1 without a connection or for a bad range, -2 when writing failed */
    public synchronized int SendRtmpAudio(byte[] data, int offset, int length, long timeMs) {
        return send(TYPE_AUDIO, data, offset, length, timeMs);
    }

    private int send(int type, byte[] data, int offset, int length, long timeMs) {
        if (out == null || data == null || offset < 0 || length < 0 || length > data.length - offset) {
            return -1;
        }
        try {
            out.writeByte(type);
            out.writeInt(length);
            out.writeLong(timeMs);
            out.write(data, offset, length);
            out.flush();
            return 0;
        } catch (IOException e) {
            closeConnection();
            return -2;
        }
    }

    private void closeConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }
}
