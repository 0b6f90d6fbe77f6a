/*
 * Static helpers for graph drawing: filling a regular polygon on an Android canvas, comparing
 * doubles within a fixed tolerance, formatting numbers as short labels, and testing text for
 * blankness. isZero and formatValue both rely on approxEquals, so changing its threshold changes
 * their results too.
 */
package epic.mychart.android.library.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * A holding class for static graph utility functions
 */
final class GraphUtil {
	// Hiding this constructor since this class is all static utility.
	private GraphUtil() {}


	public static void drawPolygon(Canvas canvas, double centerX, double centerY, float circumRadius, int numOfSides, int color) {
		// The first vertex sits straight above the center and each later vertex turns clockwise by
		// step, so 4 sides of radius r give (cx+r, cy), (cx, cy+r), (cx-r, cy) and then the top
		// again.
		double step = Math.PI * 2 / numOfSides;
		Path polygon = new Path();
		polygon.moveTo((float) centerX, (float) centerY - circumRadius);
		int index = 1;
		while (index <= numOfSides) {
			polygon.lineTo((float) (centerX + circumRadius * Math.sin(step * index)), (float) (centerY - circumRadius * Math.cos(step * index)));
			index++;
		}
		polygon.close();

		Paint polygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		polygonPaint.setColor(color);
		polygonPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(polygon, polygonPaint);
	}

	/*
		Handles rounding errors.
	  */
	static boolean approxEquals(final double d1, final double d2) {
		final double threshold = 0.00001d;
		return Math.abs(d1 - d2) < threshold;
	}

	static String formatValue(double value, int numPlaces) {
		String multNames[] = {"B", "M"};
		int multValues[] = {1000000000, 1000000};

		double absValue = Math.abs(value);

		// Billions are checked before millions, so 5000000000 gives ">1B", 2500000 gives ">1M" and
		// exactly 1000000 gives "1M".
		for (int i = 0; i < multValues.length; i++) {
			if (approxEquals(absValue, multValues[i])) {
				return (value >= 0 ? "1" : "-1") + multNames[i];
			} else if (absValue > multValues[i]) {
				return (value >= 0 ? ">1" : "<-1") + multNames[i];
			}
		}

		// The default locale is switched to US while the formatter is built, so the decimal
		// separator is a period, and it is restored before returning.
		Locale current = Locale.getDefault();
		Locale.setDefault(Locale.US);

		StringBuilder formattedString = new StringBuilder("0"); // Always have at least 1 digit before decimal.
		if (numPlaces > 0) {
			formattedString.append(".");
		}
		for (int i = 0; i < numPlaces; i++) {
			formattedString.append("#");
		}

		DecimalFormat formatter = new DecimalFormat(formattedString.toString());
		formatter.setRoundingMode(RoundingMode.HALF_UP);
		String result;

		// Values of 1000 and above are shown in thousands.
		if (absValue >= 1000) {
			// For example, 1234.5 with two places gives 1.2345 thousands, which rounds half up to
			// "1.23K".
			result = formatter.format(value / 1000.0) + "K";
		} else {
			result = formatter.format(value);
		}

		Locale.setDefault(current);
		return result;
	}

	public static boolean isBlank(final CharSequence str){
		return str == null || str.toString().trim().isEmpty();
	}

	static boolean isZero(final double x){
		return approxEquals(x, 0.0);
	}
}
