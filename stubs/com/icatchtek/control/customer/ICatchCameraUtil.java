// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.exception.IchInvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/** Conversions of the camera's size strings. */
public class ICatchCameraUtil {
    /** "WxH" strings to their pixel counts, in the same order. */
    public static List<Integer> convertImageSizes(List<String> sizes) throws IchInvalidArgumentException {
        return pixels(sizes);
    }

    /** "WxH NNfps" strings to their frame pixel counts, in the same order. */
    public static List<Integer> convertVideoSizes(List<String> sizes) throws IchInvalidArgumentException {
        return pixels(sizes);
    }

    private static List<Integer> pixels(List<String> sizes) throws IchInvalidArgumentException {
        if (sizes == null) {
            throw new IchInvalidArgumentException("no sizes");
        }
        List<Integer> out = new ArrayList<Integer>();
        for (String s : sizes) {
            int[] size = SimulatedCamera.parseSize(s);
            if (size == null) {
                throw new IchInvalidArgumentException("not a size: " + s);
            }
            out.add(size[0] * size[1]);
        }
        return out;
    }
}
