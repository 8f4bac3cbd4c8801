/*
 * Turns the four points of the white rectangle around a Data Matrix symbol into the centres of its
 * four corner modules. The methods share nothing but the image and pass a four-point array between
 * them by index. detectCorners puts a solid side at indexes 1 to 2. refineCorners then leaves the
 * open corner at index 3. findFourthCorner computes a point for that corner, and
 * shiftToModuleCenter works on the finished four. Each step measures sides with countTransitions,
 * a Bresenham walk that counts colour changes. shiftPoint moves sampling lines slightly inward.
 */
package imaging;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.WhiteRectangleDetector;

/**
 * Finds the corners of a Data Matrix symbol in a binarized image: the white rectangle around it,
 * its two solid sides (the "L" finder), the fourth corner, and the module centres of the corners.
 * DataMatrixReader runs the steps in that order.
 */
public final class ImageDetector {
    /**
     * The pixels every count reads; image.get(x, y) is true for black.
     */
    public final BitMatrix image;
    public final WhiteRectangleDetector rectangleDetector;

    public ImageDetector(BitMatrix image) throws NotFoundException {
        this.image = image;
        // Building the WhiteRectangleDetector can throw NotFoundException, which the constructor
        // passes on.
        this.rectangleDetector = new WhiteRectangleDetector(image);
    }

    /**
     * Orders the rectangle's corners (top, left, right, bottom from the rectangle detector) so that
     * the side with the fewest transitions, a solid side, runs from points[1] to points[2].
     */
    public ResultPoint[] detectCorners(ResultPoint[] corners) {
        // Taking corners[3] as c and corners[2] as d makes a, b, c, d run round the rectangle, so
        // each counted pair below is one side.
        ResultPoint a = corners[0];
        ResultPoint b = corners[1];
        ResultPoint c = corners[3];
        ResultPoint d = corners[2];
        int ab = countTransitions(a, b);
        int bc = countTransitions(b, c);
        int cd = countTransitions(c, d);
        int da = countTransitions(d, a);
        // Strict comparisons keep the earlier side on ties. Each chosen array is a rotation
        // putting that side's ends at indexes 1 and 2. For example, bc = 3 against ab = 8 gives
        // {a, b, c, d}.
        int min = ab;
        ResultPoint[] points = {d, a, b, c};
        if (bc < min) {
            min = bc;
            points = new ResultPoint[]{a, b, c, d};
        }
        if (cd < min) {
            min = cd;
            points = new ResultPoint[]{b, c, d, a};
        }
        if (da < min) {
            points = new ResultPoint[]{c, d, a, b};
        }
        return points;
    }

    /**
     * Picks the second solid side next to the first, in place: afterwards A-B-C are the solid "L"
     * and D is the open corner.
     */
    public ResultPoint[] refineCorners(ResultPoint[] points) {
        ResultPoint a = points[0];
        ResultPoint b = points[1];
        ResultPoint c = points[2];
        ResultPoint d = points[3];
        // Edges are unstable, so both candidate sides are measured a little inside the symbol.
        int steps = (countTransitions(a, d) + 1) * 4;
        int ba = countTransitions(shiftPoint(b, c, steps), a);
        int cd = countTransitions(shiftPoint(c, b, steps), d);
        // The side with fewer transitions is solid. When c-d has fewer, or on a tie, the array
        // rotates to b, c, d, a, making b-c-d the L. Otherwise d stays the open corner. The
        // caller's array is changed and also returned.
        if (ba >= cd) {
            points[0] = b;
            points[1] = c;
            points[2] = d;
            points[3] = a;
        }
        return points;
    }

    /**
     * The open (top right) corner: two candidates from the two solid sides; the one with more
     * transitions towards the timing patterns wins. Null when neither lies inside the image.
     */
    public ResultPoint findFourthCorner(ResultPoint[] points) {
        ResultPoint a = points[0];
        ResultPoint b = points[1];
        ResultPoint c = points[2];
        ResultPoint d = points[3];
        // Here b is the corner of the L, and a and c end its solid sides. Both counts first size
        // the inward shifts from the raw points and are then measured again from the shifted
        // points.
        int top = countTransitions(a, d);
        int right = countTransitions(b, d);
        ResultPoint aShifted = shiftPoint(a, b, (right + 1) * 4);
        ResultPoint cShifted = shiftPoint(c, b, (top + 1) * 4);
        top = countTransitions(aShifted, d);
        right = countTransitions(cShifted, d);
        // Each candidate steps from d along one solid side's vector divided by the count plus one.
        // For example, c - b = (100, 0) with top = 19 puts first 5 px along from d.
        ResultPoint first = new ResultPoint(d.getX() + (c.getX() - b.getX()) / (top + 1),
                d.getY() + (c.getY() - b.getY()) / (top + 1));
        ResultPoint second = new ResultPoint(d.getX() + (a.getX() - b.getX()) / (right + 1),
                d.getY() + (a.getY() - b.getY()) / (right + 1));
        // Transitions towards the candidates are counted only after both pass isValid.
        if (!isValid(first)) {
            return isValid(second) ? second : null;
        }
        if (!isValid(second)) {
            return first;
        }
        // The candidate whose lines from the shifted a and c cross more colour changes wins; a tie
        // returns second.
        int firstSum = countTransitions(aShifted, first) + countTransitions(cShifted, first);
        int secondSum = countTransitions(aShifted, second) + countTransitions(cShifted, second);
        return firstSum > secondSum ? first : second;
    }

    /**
     * Moves the four corners from the edges of the symbol to the centres of its corner modules.
     */
    public ResultPoint[] shiftToModuleCenter(ResultPoint[] points) {
        ResultPoint a = points[0];
        ResultPoint b = points[1];
        ResultPoint c = points[2];
        ResultPoint d = points[3];
        // Module counts along the two open sides, measured from the raw points and again from
        // points moved inward by that first estimate.
        int dimH = countTransitions(a, d) + 1;
        int dimV = countTransitions(c, d) + 1;
        ResultPoint aShifted = shiftPoint(a, b, dimV * 4);
        ResultPoint cShifted = shiftPoint(c, b, dimH * 4);
        dimH = countTransitions(aShifted, d) + 1;
        dimV = countTransitions(cShifted, d) + 1;
        // Odd counts round up to even. For example, 17 transitions give 18, which stays, while 18
        // transitions give 19, which becomes 20.
        if ((dimH & 1) == 1) {
            dimH++;
        }
        if ((dimV & 1) == 1) {
            dimV++;
        }
        // The rectangle detector's points lie just inside the symbol; one pixel out puts them on
        // its edges.
        float centerX = (a.getX() + b.getX() + c.getX() + d.getX()) / 4;
        float centerY = (a.getY() + b.getY() + c.getY() + d.getY()) / 4;
        a = moveAway(a, centerX, centerY);
        b = moveAway(b, centerX, centerY);
        c = moveAway(c, centerX, centerY);
        d = moveAway(d, centerX, centerY);
        // Each corner moves 1/(dimV * 4 + 1) of the way towards one neighbour, then 1/(dimH * 4 +
        // 1) towards the other; dimV = 20 gives 1/81. The result is a new array and the input is
        // left as it was.
        return new ResultPoint[]{
                shiftPoint(shiftPoint(a, b, dimV * 4), d, dimH * 4),
                shiftPoint(shiftPoint(b, a, dimV * 4), c, dimH * 4),
                shiftPoint(shiftPoint(c, d, dimV * 4), b, dimH * 4),
                shiftPoint(shiftPoint(d, c, dimV * 4), a, dimH * 4)};
    }

    /**
     * Black/white transitions along the line between two points (Bresenham walk).
     */
    public int countTransitions(ResultPoint from, ResultPoint to) {
        // Coordinates are truncated to whole pixels, so two points in the same pixel give 0.
        int fromX = (int) from.getX();
        int fromY = (int) from.getY();
        int toX = (int) to.getX();
        int toY = (int) to.getY();
        // A steep line swaps x and y, so the loop always steps along the longer axis; image.get
        // swaps them back when reading.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int swap = fromX;
            fromX = fromY;
            fromY = swap;
            swap = toX;
            toX = toY;
            toY = swap;
        }
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // error starts at minus half of dx and gains dy per step. Once it is positive, y steps and
        // dx is taken off.
        int error = -dx / 2;
        int yStep = fromY < toY ? 1 : -1;
        int xStep = fromX < toX ? 1 : -1;
        int transitions = 0;
        // The start colour is the reference, so the first sample never counts. A line crossing
        // black, white, black returns 2.
        boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
        // The pixel at toX is never sampled, and the walk also stops if y would pass toY.
        for (int x = fromX, y = fromY; x != toX; x += xStep) {
            boolean isBlack = image.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                transitions++;
                inBlack = isBlack;
            }
            error += dy;
            if (error > 0) {
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= dx;
            }
        }
        return transitions;
    }

    /**
     * Moves point towards to by 1/(div + 1) of the gap. For example, from (0, 0) towards (81, 0)
     * with div = 80 gives (1, 0), and div = 0 lands on to.
     */
    private static ResultPoint shiftPoint(ResultPoint point, ResultPoint to, int div) {
        float x = (to.getX() - point.getX()) / (div + 1);
        float y = (to.getY() - point.getY()) / (div + 1);
        return new ResultPoint(point.getX() + x, point.getY() + y);
    }

    /**
     * A coordinate equal to the centre's is increased by one.
     */
    private static ResultPoint moveAway(ResultPoint point, float fromX, float fromY) {
        float x = point.getX() < fromX ? point.getX() - 1 : point.getX() + 1;
        float y = point.getY() < fromY ? point.getY() - 1 : point.getY() + 1;
        return new ResultPoint(x, y);
    }

    private boolean isValid(ResultPoint p) {
        return p.getX() >= 0 && p.getX() < image.getWidth() && p.getY() > 0 && p.getY() < image.getHeight();
    }
}
