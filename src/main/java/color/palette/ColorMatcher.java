/*
 * Finds which entry of a fixed table of hue, saturation and value triples lies closest to an ARGB
 * color. The caller's array receives the color's HSV values, and grey input skips the search and
 * returns colorCount. The distance measures hue around the color wheel and scales saturation and
 * value differences so they weigh against degrees of hue.
 */
package color.palette;

import android.graphics.Color;

public class ColorMatcher
{

	// 每 3 个数为一组：色相、饱和度、明度
	private static final float[]
			colorTable = new float[] {
			0, 1.0f, 1.0f,
			16.904762f, 1.0f, 0.98823529f,
			24, 1.0f, 1.0f,
			48, 1.0f, 1.0f,
			60, 1, 1,
			79.99999f, 0.6f, 1,
			83.414635f, 1.0f, 0.803921569f,
			102.29508f, 1.0f, 0.717647059f,
			120, 1.0f, 0.6f,
			180, 1.0f, 0.501960784f,
			180, 1.0f, 0.4f,
			181.98676f, 1.0f, 0.592156863f,
			237.2034f, 0.975206611f, 0.949019608f,
			217.4026f, 1.0f, 0.603921569f,
			240, 1.0f, 0.494117647f,
			270, 1.0f, 0.603921569f,
			300.46875f, 1, 0.501960784f,
			317.14285f, 1.0f, 0.466666667f,
			330, 1.0f, 0.909803922f,
			336, 1, 1
	};

	/**
	 * Number of triples in the table. Valid match indices run from 0 to colorCount - 1, and
	 * colorCount itself marks grey.
	 */
	public static final int colorCount = colorTable.length / 3;


	/** Define a custom distance between 2 colors */
	private static float colorDistance(float h1, float s1, float v1, float h, float s, float v)
	{
		// Hue is circular, so the shorter way round the wheel is taken: for h1 = 350 and h = 10
		// the direct gap is 340 but the wrapped gap is 20.
		float dh = (h1 > h) ? Math.min(h1 - h, h - h1 + 360) : Math.min(h - h1, h1 - h + 360);
		// Saturation and value lie in 0..1, so the factor 160 lets a saturation gap of 0.5 count
		// as much as 80 degrees of hue.
		float ds = 160f * (s1 - s);
		float dv = 160f * (v1 - v);

		return (float) Math.sqrt(dh * dh + ds * ds + dv * dv);
	}

	/** 返回与指定颜色最接近的表项索引，灰色返回 colorCount；hsv 用于接收转换结果。 */
	public static int nearestColorIndex(int color, float[] hsv)
	{
		// Fills hsv in place, so the caller's array must hold at least 3 floats and it is
		// overwritten even for grey input.
		Color.colorToHSV(color, hsv);
		float h = hsv[0];
		float v = hsv[2];
		float s = hsv[1];

		//Handle grey tone by colour
		if (s == 0)
		{
			// Zero saturation leaves hue without meaning, so the result is one past the last table
			// index instead of a hue match.
			return colorCount;
		}

		//Find closest match based on an arbitrary "distance" for colour which uses HSV space
		float dmin = Float.POSITIVE_INFINITY; // 初始化为正无穷，所有数都比它小
		int minIndex = -1;
		// Steps one triple at a time, and i / 3 turns the array offset into a table index. The
		// strict less-than keeps the earlier entry when two distances are equal.
		for (int i = 0; i < colorTable.length; i = i + 3)
		{
			float d = colorDistance(colorTable[i], colorTable[i + 1], colorTable[i + 2], h, s, v);
			// 距离越小颜色越相近
			if (d < dmin)
			{
				dmin = d;
				minIndex = i / 3;
			}
		}
		return minIndex;
	}

}
