/*
 * Static helpers that create two AGSL RuntimeShaders, set their uniforms, wrap the edge shader as
 * a RenderEffect and register back callbacks. The edge shader displaces, tints and lights view
 * content inside a rounded rectangle. The gradient shader draws a directional rim glow over a
 * rounded square. Uniform setters must target the shader that declares the named uniform.
 */
package unnamed;

import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class ShaderEffects {
    /**
     * Band is the depth in pixels of the inner edge strip where content is displaced; the edge
     * shader skips displacement when band is 0.5 or less.
     */
    public static void setBand(RuntimeShader shader, float band) {
        shader.setFloatUniform("band", band);
    }

    /**
     * The edge shader caps the displacement at band * 0.45, so band 20 with amount 12 shifts by at
     * most 9 pixels.
     */
    public static void setAmount(RuntimeShader shader, float amount) {
        shader.setFloatUniform("amount", amount);
    }

    /**
     * A positive dispersion makes the edge shader take seven samples spread along an offset and
     * mix them per channel; zero takes a single sample.
     */
    public static void setDispersion(RuntimeShader shader, float dispersion) {
        shader.setFloatUniform("dispersion", dispersion);
    }

    /**
     * The name "content" must match the edge shader's uniform shader content, which is how it
     * samples the view being drawn.
     */
    public static RenderEffect createContentEffect(RuntimeShader shader) {
        return RenderEffect.createRuntimeShaderEffect(shader, "content");
    }

    /**
     * For each pixel it finds a unit direction from the rounded square towards its nearest edge,
     * projects it onto (cos angle, sin angle), raises that to falloff and scales color by the
     * result.
     */
    public static RuntimeShader createGradientShader() {
        return new RuntimeShader("uniform float2 origin;\nuniform float2 halfSize;\nuniform float radius;\nuniform float angle;\nuniform float falloff;\nlayout(color) uniform half4 color;\nfloat2 gradSd(float2 p, float2 b, float r) {\n  float2 q = abs(p) - (b - r);\n  float2 sgn = float2(p.x < 0.0 ? -1.0 : 1.0, p.y < 0.0 ? -1.0 : 1.0);\n  float2 gvec = sgn * max(q, 0.0);\n  if (q.x < 0.0 && q.y < 0.0) gvec = q.x > q.y ? float2(sgn.x, 0.0) : float2(0.0, sgn.y);\n  float gl = length(gvec);\n  return gl > 1e-6 ? gvec / gl : float2(0.0);\n}\nhalf4 main(float2 c) {\n  float2 p = c - origin - halfSize;\n  float rg = min(radius * 1.5, min(halfSize.x, halfSize.y));\n  float2 g = gradSd(p, halfSize, rg);\n  float hi = pow(abs(dot(g, float2(cos(angle), sin(angle)))), falloff);\n  return color * half(hi);\n}\n");
    }

    /**
     * Throws ClassCastException if the object does not implement OnBackInvokedCallback.
     */
    public static OnBackInvokedCallback asBackCallback(Object object) {
        return (OnBackInvokedCallback) object;
    }

    public static void doNothing() {
    }

    /**
     * Origin (4, 4) with halfSize 28 places the gradient square at 4..60 on both axes, centred at
     * (32, 32).
     */
    public static void setOrigin(RuntimeShader shader) {
        shader.setFloatUniform("origin", 4.0f, 4.0f);
    }

    /**
     * Scales the rim brightening; zero or less skips the highlight step entirely.
     */
    public static void setHighlight(RuntimeShader shader, float highlight) {
        shader.setFloatUniform("highlight", highlight);
    }

    /**
     * Sample positions are clamped to [0.5, limit - 0.5], so displaced reads stay inside a content
     * area of this width and height.
     */
    public static void setLimit(RuntimeShader shader, float width, float height) {
        shader.setFloatUniform("limit", width, height);
    }

    // The shader reads xy as the rectangle's origin and zw as its size.
    public static void setRect(RuntimeShader shader, float left, float top, float width, float height) {
        // For example, rect (10, 10, 100, 50) gives half size (50, 25) and a centre at (60, 35).
        shader.setFloatUniform("rect", left, top, width, height);
    }

    /**
     * It takes the signed distance to a rounded rect and clamps the radius to the half size minus
     * 0.5, with a floor of 0.5. Within band pixels of the edge it shifts the sample inward along
     * the edge normal by a weight that grows quadratically. Outside the shape it returns
     * transparent unless halo fades the content out. It then applies a shadow of up to 10%, a
     * diagonal highlight and an overlay blend.
     */
    public static RuntimeShader createEdgeShader() {
        return new RuntimeShader("uniform shader content;\nuniform float4 rect;\nuniform float radius;\nuniform float band;\nuniform float amount;\nuniform float dispersion;\nuniform float depthEffect;\nuniform float highlight;\nuniform float rim;\nuniform float shadowRadius;\nuniform float shadowAlpha;\nuniform float halo;\nuniform float2 limit;\nuniform float4 overlay;\nhalf4 samp(float2 p) {\n  return content.eval(clamp(p, float2(0.5), max(limit - 0.5, float2(0.5))));\n}\nfloat sd(float2 p, float2 b, float r) {\n  float2 q = abs(p) - b + r;\n  return length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - r;\n}\nhalf4 main(float2 c) {\n  float2 hb = rect.zw * 0.5;\n  float2 p = c - rect.xy - hb;\n  float r = min(radius, min(hb.x, hb.y) - 0.5);\n  if (r < 0.5) r = 0.5;\n  float d = sd(p, hb, r);\n  float inner = -d;\n  float rg = min(r * 1.5, min(hb.x, hb.y));\n  float2 qn = abs(p) - (hb - rg);\n  float2 sgn = float2(p.x < 0.0 ? -1.0 : 1.0, p.y < 0.0 ? -1.0 : 1.0);\n  float2 gvec = sgn * max(qn, 0.0);\n  if (qn.x < 0.0 && qn.y < 0.0) gvec = qn.x > qn.y ? float2(sgn.x, 0.0) : float2(0.0, sgn.y);\n  float gl = length(gvec);\n  float2 n = gl > 1e-6 ? gvec / gl : float2(0.0);\n  float nW = smoothstep(0.0, 0.35, gl);\n  if (depthEffect > 0.0) {\n    float pl = length(p);\n    n = normalize(n + depthEffect * (pl > 1e-6 ? p / pl : float2(0.0)));\n  }\n  half4 col;\n  if (band > 0.5 && amount > 0.0 && inner < band) {\n    float x = clamp(1.0 - inner / band, 0.0, 1.0);\n    float k = x * x;\n    float2 off = -n * k * min(amount, band * 0.45) * nW;\n    if (dispersion > 0.0) {\n      float2 sp = off * dispersion * (p.x * p.y) / (hb.x * hb.y + 1e-4);\n      half4 r = samp(c + off + sp);\n      half4 o = samp(c + off + sp * 0.6667);\n      half4 y = samp(c + off + sp * 0.3333);\n      half4 g = samp(c + off);\n      half4 cy = samp(c + off - sp * 0.3333);\n      half4 b = samp(c + off - sp * 0.6667);\n      half4 v = samp(c + off - sp);\n      col.r = (r.r + o.r + y.r + 0.5 * v.r) / 3.5;\n      col.g = (0.5 * o.g + y.g + g.g + cy.g) / 3.5;\n      col.b = (cy.b + b.b + v.b) / 3.0;\n      col.a = (r.a + o.a + y.a + g.a + cy.a + b.a + v.a) / 7.0;\n    } else {\n      col = samp(c + off);\n    }\n  } else {\n    col = samp(c);\n  }\n  if (inner < 0.0) {\n    if (halo <= 0.0 || -inner >= halo) return half4(0.0);\n    col *= half(1.0 - smoothstep(0.0, halo, -inner));\n  }\n  if (shadowAlpha > 0.0 && shadowRadius > 0.0 && inner > 0.0) {\n    float s = clamp(1.0 - inner / shadowRadius, 0.0, 1.0);\n    s *= smoothstep(0.0, 2.0, inner);\n    float away = 1.0 - abs(dot(n, float2(0.70710678, 0.70710678)));\n    col.rgb *= half(1.0 - 0.10 * shadowAlpha * s * away);\n  }\n  if (highlight > 0.0) {\n    float rimMask = 1.0 - smoothstep(0.0, rim, max(inner, 0.0));\n    float2 light = float2(0.70710678, 0.70710678);\n    float hi = pow(abs(dot(n, light)), 1.0) * rimMask * highlight;\n    col.rgb += half3(col.a) * half(0.5 * hi);\n  }\n  if (overlay.a > 0.001) col.rgb = col.rgb * half(1.0 - overlay.a) + overlay.rgb * overlay.a;\n  return col;\n}\n");
    }

    /**
     * Builds a gradient shader with the same source and discards it, so the only effect is
     * compiling that source ahead of use.
     */
    public static void warmUpGradientShader() {
        new RuntimeShader("uniform float2 origin;\nuniform float2 halfSize;\nuniform float radius;\nuniform float angle;\nuniform float falloff;\nlayout(color) uniform half4 color;\nfloat2 gradSd(float2 p, float2 b, float r) {\n  float2 q = abs(p) - (b - r);\n  float2 sgn = float2(p.x < 0.0 ? -1.0 : 1.0, p.y < 0.0 ? -1.0 : 1.0);\n  float2 gvec = sgn * max(q, 0.0);\n  if (q.x < 0.0 && q.y < 0.0) gvec = q.x > q.y ? float2(sgn.x, 0.0) : float2(0.0, sgn.y);\n  float gl = length(gvec);\n  return gl > 1e-6 ? gvec / gl : float2(0.0);\n}\nhalf4 main(float2 c) {\n  float2 p = c - origin - halfSize;\n  float rg = min(radius * 1.5, min(halfSize.x, halfSize.y));\n  float2 g = gradSd(p, halfSize, rg);\n  float hi = pow(abs(dot(g, float2(cos(angle), sin(angle)))), falloff);\n  return color * half(hi);\n}\n");
    }

    /**
     * Half size 28 makes a 56 by 56 square, matching setOrigin's fixed offset.
     */
    public static void setHalfSize(RuntimeShader shader) {
        shader.setFloatUniform("halfSize", 28.0f, 28.0f);
    }

    /**
     * Rim sets how far inward the highlight fades to nothing, via smoothstep(0, rim, inner).
     */
    public static void setRim(RuntimeShader shader, float rim) {
        shader.setFloatUniform("rim", rim);
    }

    /**
     * When alpha is above 0.001 the colour becomes col * (1 - alpha) + rgb * alpha; alpha 0.2
     * keeps 80% of the content colour.
     */
    public static void setOverlay(RuntimeShader shader, float red, float green, float blue, float alpha) {
        shader.setFloatUniform("overlay", red, green, blue, alpha);
    }

    /**
     * Priority 0 is OnBackInvokedDispatcher.PRIORITY_DEFAULT.
     */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(0, callback);
    }

    /**
     * Radius 28 equals the half size, so the gradient's corner term is min(42, 28) = 28.
     */
    public static void setDefaultRadius(RuntimeShader shader) {
        shader.setFloatUniform("radius", 28.0f);
    }

    /**
     * This sets how far inward the shadow fades. Shadow is drawn only when both it and shadowAlpha
     * are positive.
     */
    public static void setShadowRadius(RuntimeShader shader, float radius) {
        shader.setFloatUniform("shadowRadius", radius);
    }

    /**
     * About pi/4 radians, so the projection direction is the diagonal (0.707, 0.707).
     */
    public static void setDefaultAngle(RuntimeShader shader) {
        shader.setFloatUniform("angle", 0.7853982f);
    }

    /**
     * Maximum darkening is 10% times shadowAlpha, strongest where the edge normal is furthest from
     * the diagonal.
     */
    public static void setShadowAlpha(RuntimeShader shader, float alpha) {
        shader.setFloatUniform("shadowAlpha", alpha);
    }

    /**
     * Falloff 1 leaves the projected value linear instead of sharpening it.
     */
    public static void setDefaultFalloff(RuntimeShader shader) {
        shader.setFloatUniform("falloff", 1.0f);
    }

    /**
     * Pixels outside the shape but within halo distance keep faded content; halo of zero or less
     * makes everything outside transparent.
     */
    public static void setHalo(RuntimeShader shader, float halo) {
        shader.setFloatUniform("halo", halo);
    }

    /**
     * The int -1 is ARGB 0xFFFFFFFF, opaque white.
     */
    public static void setWhiteColor(RuntimeShader shader) {
        shader.setColorUniform("color", -1);
    }

    /**
     * In the edge shader this radius is clamped to fit the half size and never drops below 0.5.
     */
    public static void setRadius(RuntimeShader shader, float radius) {
        shader.setFloatUniform("radius", radius);
    }

    /**
     * A depth effect of zero skips blending the edge normal with the radial direction from the
     * centre.
     */
    public static void setDepthEffect(RuntimeShader shader) {
        shader.setFloatUniform("depthEffect", 0.0f);
    }
}
