/*
 * Immutable width:height ratio, kept in lowest terms and interned, so of, parse, inverse and
 * unparcelling all return the shared instance for equal ratios. Ratios are ordered by float value,
 * and matches tests whether a Size reduces to the same ratio.
 */
package cn.lansatec.libproject.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    /**
     * Keyed first by the reduced x, then by the reduced y; entries are never removed.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> ratioCache =
            new SparseArrayCompat<>(16);

    private final int xRatio;
    private final int yRatio;

    private AspectRatio(int x, int y) {
        xRatio = x;
        yRatio = y;
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm: gcd(1920, 1080) steps through the pairs (1080, 840), (840, 240),
        // (240, 120) and (120, 0), then returns 120.
        while (b != 0) {
            int c = a;
            a = b;
            b = c % b;
        }
        return a;
    }

    public static AspectRatio of(int x, int y) {
        // Example: of(1920, 1080) divides both by 120 to get 16:9. If both arguments are zero, the
        // gcd is zero and the division throws ArithmeticException; of(4, 0) becomes 1:0.
        int gcd = gcd(x, y);
        x /= gcd;
        y /= gcd;
        SparseArrayCompat<AspectRatio> arrayX = ratioCache.get(x);
        if (arrayX == null) {
            AspectRatio ratio = new AspectRatio(x, y);
            arrayX = new SparseArrayCompat<>();
            arrayX.put(y, ratio);
            ratioCache.put(x, arrayX);
            return ratio;
        } else {
            AspectRatio ratio = arrayX.get(y);
            if (ratio == null) {
                ratio = new AspectRatio(x, y);
                arrayX.put(y, ratio);
            }
            return ratio;
        }
    }

    public static AspectRatio parse(String s) {
        // Splits at the first colon, so "16:9:1" fails on "9:1" and is reported as malformed, with
        // the NumberFormatException kept as the cause.
        final int position = s.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s);
        }
        try {
            int x = Integer.parseInt(s.substring(0, position));
            int y = Integer.parseInt(s.substring(position + 1));
            return AspectRatio.of(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s, e);
        }
    }

    @Override
    public int compareTo(@NonNull AspectRatio another) {
        // Equal reduced fields give zero; otherwise the sign follows the float values, so 16:9
        // (about 1.78) sorts after 4:3 (about 1.33).
        if (equals(another)) {
            return 0;
        } else if (toFloat() - another.toFloat() > 0) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) o;
            return xRatio == ratio.xRatio && yRatio == ratio.yRatio;
        }
        return false;
    }

    public int getX() {
        return xRatio;
    }

    public int getY() {
        return yRatio;
    }

    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return yRatio ^ ((xRatio << (Integer.SIZE / 2)) | (xRatio >>> (Integer.SIZE / 2)));
    }

    public AspectRatio inverse() {
        return of(yRatio, xRatio);
    }

    /**
     * Reduces the size the same way as of, so both 1920x1080 and 1280x720 match 16:9.
     */
    public boolean matches(Size size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return xRatio == x && yRatio == y;
    }

    public final static Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes x, in the same
            // order writeToParcel wrote them.
            return AspectRatio.of(in.readInt(), in.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

    public float toFloat() {
        return (float) xRatio / (float) yRatio;
    }

    @Override
    public String toString() {
        return xRatio + ":" + yRatio;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(xRatio);
        dest.writeInt(yRatio);
    }
}
