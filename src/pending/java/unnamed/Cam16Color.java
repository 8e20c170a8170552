/*
 * Converts between sRGB ARGB ints and the CAM16 appearance model, including its CAM16-UCS
 * coordinates. fromArgb linearizes each channel, moves it through ColorSpaceMath matrices into XYZ
 * and then cone space, applies the default viewing conditions' adaptation and compression, and
 * derives hue, lightness J, chroma and the UCS values. fromJch works out the UCS values directly
 * from J, C and h. toArgb runs the model backward under the given viewing conditions and passes
 * the resulting XYZ to XyzColorConverter.
 */
package unnamed;

import android.graphics.Color;

/**
 * Container class for a CAM16 color appearance.
 */
public final class Cam16Color {
    // hue in CAM16
    public final float hue;

    // chroma in CAM16
    public final float chroma;

    // lightness (J) in CAM16
    public final float lightness;

    // lightness (J*) in CAM16-UCS
    public final float jstar;

    // CAM16-UCS components
    public final float astar;
    public final float bstar;

    /**
     * @param hue       CAM16 hue.
     * @param chroma    CAM16 chroma.
     * @param lightness CAM16 lightness J.
     * @param jstar     CAM16-UCS lightness J*.
     * @param astar     CAM16-UCS a*, a red-green dimension based on hue.
     * @param bstar     CAM16-UCS b*, a yellow-blue dimension based on hue.
     */
    public Cam16Color(float hue, float chroma, float lightness, float jstar,
             float astar, float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    /**
     * Calculates a CAM color based on an ARGB color, using the default viewing conditions.
     *
     * @param argb ARGB representation of a color.
     * @return CAM16 color
     */
    public static Cam16Color fromArgb(int argb) {
        // Every forward conversion uses the shared default viewing conditions, so the result
        // depends only on argb.
        final Cam16ViewingConditions vc = Cam16ViewingConditions.DEFAULT;
        float redL = ColorSpaceMath.linearizeChannel(Color.red(argb));
        float greenL = ColorSpaceMath.linearizeChannel(Color.green(argb));
        float blueL = ColorSpaceMath.linearizeChannel(Color.blue(argb));
        float[][] srgbToXyz = ColorSpaceMath.SRGB_TO_XYZ;
        // Multiplies SRGB_TO_XYZ row by row with the linear channel vector to get XYZ.
        float x = srgbToXyz[0][0] * redL
                + srgbToXyz[0][1] * greenL
                + srgbToXyz[0][2] * blueL;
        float y = srgbToXyz[1][0] * redL
                + srgbToXyz[1][1] * greenL
                + srgbToXyz[1][2] * blueL;
        float z = srgbToXyz[2][0] * redL
                + srgbToXyz[2][1] * greenL
                + srgbToXyz[2][2] * blueL;
        float[][] xyzToCone = ColorSpaceMath.XYZ_TO_CONE;
        // XYZ_TO_CONE then maps XYZ into cone-response space.
        float rC = xyzToCone[0][0] * x + xyzToCone[0][1] * y + xyzToCone[0][2] * z;
        float gC = xyzToCone[1][0] * x + xyzToCone[1][1] * y + xyzToCone[1][2] * z;
        float bC = xyzToCone[2][0] * x + xyzToCone[2][1] * y + xyzToCone[2][2] * z;
        // The rgbD factors scale each cone channel for adaptation under the viewing conditions.
        float rD = vc.rgbD[0] * rC;
        float gD = vc.rgbD[1] * gC;
        float bD = vc.rgbD[2] * bC;
        // The power is applied to the magnitude only, and signum on the following lines restores
        // the sign, so Math.pow never gets a negative base.
        float rAF = (float) Math.pow(vc.fl * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(vc.fl * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(vc.fl * Math.abs(bD) / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);
        // redness-greenness
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        // yellowness-blueness
        float b = (float) (rA + gA - 2.0 * bA) / 9.0f;
        // auxiliary components
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        // hue
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = atan2 * 180.0f / (float) Math.PI;
        // Moves atan2's −180 to 180 degree output into [0, 360), so −90 becomes 270.
        float hue = (atanDegrees < 0)
                ? atanDegrees + 360.0f : (atanDegrees >= 360) ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hue * (float) Math.PI / 180;
        // ac is the achromatic response. J is its ratio to vc.aw raised to c·z, so ac equal to aw
        // gives J = 100.
        float ac = p2 * vc.nbb;
        // CAM16 lightness
        final float j = 100.0f * (float) Math.pow(ac / vc.aw, vc.c * vc.z);
        Math.sqrt(j / 100.0f);
        float awPlus4 = vc.aw + 4.0f;
        // CAM16 chroma
        float huePrime = (hue < 20.14) ? hue + 360 : hue;
        // The eccentricity factor always lies between 0.25·2.8 = 0.7 and 0.25·4.8 = 1.2.
        float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
        float p1 = 3846.1538f * eHue * vc.nc * vc.ncb;
        // t grows with the length of (a, b) and shrinks as u grows, and feeds the chroma power
        // law.
        float t = p1 * (float) Math.sqrt(a * a + b * b) / (u + 0.305f);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73)
                * (float) Math.pow(t, 0.9);
        // Chroma scales alpha by sqrt(J/100), so C is 0 whenever J is 0, whatever the hue.
        final float c = alpha * (float) Math.sqrt(j / 100.0);
        Math.sqrt(alpha * vc.c / awPlus4);
        // Colorfulness M is chroma scaled by vc.fLRoot, and the UCS values below are built from M
        // rather than C.
        final float m = c * vc.fLRoot;
        // CAM16-UCS components
        final float jstar = (1.0f + 100.0f * 0.007f) * j / (1.0f + 0.007f * j);
        // M* = ln(1 + 0.0228·M)/0.0228, where 43.85965 equals 1/0.0228.
        final float mstar = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
        // a* and b* project M* onto the hue angle, so hue 0 puts all of M* into a*.
        final float astar = mstar * (float) Math.cos(hueRadians);
        final float bstar = mstar * (float) Math.sin(hueRadians);
        // Arguments follow the constructor's order: hue, chroma C, lightness J, then J*, a* and
        // b*.
        return new Cam16Color(hue, c, j, jstar, astar, bstar);
    }

    /**
     * Creates a color from CAM16 lightness, chroma and hue, using the default viewing conditions.
     *
     * @param lightness CAM16 lightness J
     * @param chroma    CAM16 chroma
     * @param hue       CAM16 hue in degrees
     * @return CAM16 color
     */
    public static Cam16Color fromJch(float lightness, float chroma, float hue) {
        final Cam16ViewingConditions vc = Cam16ViewingConditions.DEFAULT;
        double lightnessRatio = lightness / 100.0;
        Math.sqrt(lightnessRatio);
        float awPlus4 = vc.aw + 4.0f;
        // M and the UCS values below use the same formulas as fromArgb, with the default viewing
        // conditions.
        float m = vc.fLRoot * chroma;
        Math.sqrt(chroma / (float) Math.sqrt(lightnessRatio) * vc.c / awPlus4);
        float mstar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        float hueRadians = hue * (float) Math.PI / 180;
        final float astar = mstar * (float) Math.cos(hueRadians);
        final float bstar = mstar * (float) Math.sin(hueRadians);
        final float jstar = (1.0f + 100.0f * 0.007f) * lightness / (1.0f + 0.007f * lightness);
        // The hue is stored as given, without being wrapped into [0, 360).
        return new Cam16Color(hue, chroma, lightness, jstar, astar, bstar);
    }


    /**
     * Convert the CAM16 color to ARGB.
     *
     * @param ca viewing conditions of the ARGB color
     * @return argb color.
     */
    public final int toArgb(Cam16ViewingConditions ca) {
        float safeChroma;
        // A chroma or lightness of 0 avoids dividing by sqrt(0). t then becomes 0, and so do a and
        // b.
        safeChroma = chroma != 0.0f && lightness != 0.0f ?
                chroma / (float) Math.sqrt(lightness / 100.0) : 0.0f;
        // Reverses the forward power law: alpha divided by (1.64 − 0.29^n)^0.73, raised to 1/0.9,
        // gives back t.
        float t = (float) Math.pow(safeChroma / Math.pow(1.64 - Math.pow(0.29,
                ca.n), 0.73), 1.0 / 0.9);
        float h = hue * (float) Math.PI / 180.0f;
        float eHue = 0.25f * (float) (Math.cos(2.0 + h) + 3.8);
        // Reverses J = 100·(A/aw)^(c·z) into A = aw·(J/100)^(1/(c·z)), so J = 100 gives A = aw.
        float ac = ca.aw * (float) Math.pow(lightness / 100.0, 1.0 / ca.c / ca.z);
        float p1 = eHue * 3846.1538f * ca.nc * ca.ncb;
        // Dividing by nbb undoes the forward step ac = p2·nbb.
        float p2 = ac / ca.nbb;
        float hSin = (float) Math.sin(h);
        float hCos = (float) Math.cos(h);
        // gamma is the length of (a, b) that fits t, p2 and the hue, and a and b are that length
        // along the hue direction.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        // These weighted sums recover the three compressed cone responses from p2, a and b.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;
        // Reverses the 400·x/(x + 27.13) compression, so rA = 200 gives a base of 27.13·200/200 =
        // 27.13. max with 0 keeps the base non-negative for the 1/0.42 power, and signum restores
        // the sign.
        float rCBase = (float) Math.max(0, (27.13 * Math.abs(rA)) / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0f / ca.fl) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0, (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / ca.fl) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0, (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / ca.fl) * (float) Math.pow(bCBase, 1.0 / 0.42);
        // Dividing by rgbD undoes the adaptation scaling applied in fromArgb.
        float rF = rC / ca.rgbD[0];
        float gF = gC / ca.rgbD[1];
        float bF = bC / ca.rgbD[2];
        // CONE_TO_XYZ takes cone responses back to XYZ, and XyzColorConverter turns that into the
        // ARGB int.
        float[][] coneToXyz = ColorSpaceMath.CONE_TO_XYZ;
        float x = coneToXyz[0][0] * rF + coneToXyz[0][1] * gF + coneToXyz[0][2] * bF;
        float y = coneToXyz[1][0] * rF + coneToXyz[1][1] * gF + coneToXyz[1][2] * bF;
        float z = coneToXyz[2][0] * rF + coneToXyz[2][1] * gF + coneToXyz[2][2] * bF;
        return XyzColorConverter.xyzToRgb(x, y, z);
    }
}
