/*
 * Keeps GLSL source for textured-quad drawing and compiles four programs at construction. Two
 * sample ordinary 2D textures, one plain and one with green-screen keying. The other two sample
 * external OES textures, again plain and keyed. The renderers create a holder in onSurfaceCreated,
 * and Model.draw takes the plain 2D program from it. The attribute name constants are spliced into
 * the vertex sources and must match the names Model.draw enables. The two simplest OES sources are
 * public and are not compiled by this class.
 */
package com.ats.glcameramix.gles.watermark;

public class ShaderHolder {

    public static final String TEXTURE_ATTRIBUTE_NAME = "a_Texture";
    public static final String POSITION_ATTRIBUTE_NAME = "a_Position";

    /**
     * Each vertex position is multiplied by model-view and then by projection, the two matrices
     * Model.draw uploads. Texture coordinates pass through unchanged.
     */
    private static final String VERTEX_SHADER_2D =
            "uniform highp mat4 u_ModelViewMatrix;\n" +
                    "uniform highp mat4 u_ProjectionMatrix;\n" +
                    "attribute vec4 " + POSITION_ATTRIBUTE_NAME + ";\n" +
                    "attribute vec2 " + TEXTURE_ATTRIBUTE_NAME + ";\n" +
                    "varying lowp vec4 frag_Color;\n" +
                    "varying lowp vec2 frag_TexCoord;\n" +
                    "void main(void) {\n" +
                    "    frag_TexCoord = " + TEXTURE_ATTRIBUTE_NAME + ";\n" +
                    "    gl_Position = u_ProjectionMatrix * u_ModelViewMatrix * " + POSITION_ATTRIBUTE_NAME + ";\n" +
                    "}";

    /**
     * Outputs the sampled color with its own alpha, which the renderers' SRC_ALPHA blending uses
     * for transparency.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;" +
                    "uniform sampler2D u_Texture;" +
                    "varying lowp vec2 frag_TexCoord;" +
                    "void main() {" +
                    "   lowp vec4 texColor = texture2D(u_Texture, frag_TexCoord);" +
                    "   gl_FragColor = vec4(texColor.r, texColor.g, texColor.b, texColor.a);" +
                    "}";

    /**
     * Alpha becomes (1 - smoothstep(lThres, hThres, g - (b + cDelta))) * fAlpha. With cDelta 0.1,
     * lThres 0.4 and hThres 0.7, pure green gives 0.9 and alpha 0. A pixel with g 0.5 and b 0
     * gives 0.4 and full alpha. With g 0.65 and b 0 the value is 0.55, halfway, so alpha is 0.5
     * times fAlpha. No default float precision is declared, so every float carries an explicit
     * lowp qualifier.
     */
    private static final String FRAGMENT_SHADER_2D_CHROMA_KEY =
            // cDelta: offset added to blue before comparing with green
            // lThres, hThres: smoothstep range for the green excess
            // fAlpha: alpha multiplier
            "varying lowp vec2 frag_TexCoord;" +
                    "uniform sampler2D u_Texture;" +
                    "uniform lowp float cDelta;" +
                    "uniform lowp float lThres;" +
                    "uniform lowp float hThres;" +
                    "uniform lowp float fAlpha;" +

                    "void main(void) {" +
                    "   lowp vec4 tempColor = texture2D(u_Texture, frag_TexCoord);" +
                    "   lowp float rbAverage = cDelta + tempColor.b;" +
                    "   lowp float gDelta = tempColor.g - rbAverage;" +
                    "   tempColor.a = 1.0 - smoothstep(lThres, hThres, gDelta);" +
                    "   tempColor.a = (tempColor.a) * fAlpha;" +
                    "   gl_FragData[0] = tempColor;" +
                    "}";

    /**
     * Positions are used as given with no matrix, and only texture coordinates go through
     * u_Transform, which is why a_Texture is a vec4 here.
     */
    public static final String SIMPLEST_VERTEX_SHADER_OES =
            "precision highp float;\n" +
                    "attribute vec4 " + POSITION_ATTRIBUTE_NAME + ";\n" +
                    "attribute vec4 " + TEXTURE_ATTRIBUTE_NAME + ";\n" +
                    "uniform mat4 u_Transform;\n" +
                    "varying vec2 v_Texture;\n" +
                    "void main() {\n" +
                    "    gl_Position = " + POSITION_ATTRIBUTE_NAME + ";\n" +
                    "    v_Texture = (u_Transform * " + TEXTURE_ATTRIBUTE_NAME + ").xy;\n" +
                    "}\n";

    /**
     * The GL_OES_EGL_image_external extension is required for the samplerExternalOES type.
     */
    public static final String SIMPLEST_FRAGMENT_SHADER_OES =
            "#version 100\n" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "varying vec2 v_Texture;\n" +
                    "uniform samplerExternalOES s_Texture;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = texture2D(s_Texture, v_Texture);\n" +
                    "}\n";

    /**
     * Like the 2D vertex shader but with one combined uMVPMatrix, and with texture coordinates
     * multiplied by uSTMatrix.
     */
    private static final String VERTEX_SHADER_OES =
            "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat4 uSTMatrix;\n" +
                    "attribute vec4 " + POSITION_ATTRIBUTE_NAME + ";\n" +
                    "attribute vec4 " + TEXTURE_ATTRIBUTE_NAME + ";\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "void main() {\n" +
                    "    gl_Position = uMVPMatrix * " + POSITION_ATTRIBUTE_NAME + ";\n" +
                    "    vTextureCoord = (uSTMatrix * " + TEXTURE_ATTRIBUTE_NAME + ").xy;\n" +
                    "}\n";

    private static final String FRAGMENT_SHADER_OES =
            "#version 100\n" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision lowp float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "void main() {\n" +
                    "   gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                    "}\n";

    /**
     * Uses the same keying formula as the 2D chroma-key shader, sampling the external texture
     * instead.
     */
    private static final String FRAGMENT_SHADER_OES_CHROMA_KEY =
            // cDelta: offset added to blue before comparing with green
            // lThres, hThres: smoothstep range for the green excess
            // fAlpha: alpha multiplier
            "#version 100\n" +
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "varying lowp vec2 vTextureCoord;" +
                    "uniform samplerExternalOES sTexture;" +
                    "uniform lowp float cDelta;" +
                    "uniform lowp float lThres;" +
                    "uniform lowp float hThres;" +
                    "uniform lowp float fAlpha;" +

                    "void main(void) {" +
                    "   lowp vec4 tempColor = texture2D(sTexture, vTextureCoord);" +
                    "   lowp float rbAverage = cDelta + tempColor.b;" +
                    "   lowp float gDelta = tempColor.g - rbAverage;" +
                    "   tempColor.a = 1.0 - smoothstep(lThres, hThres, gDelta);" +
                    "   tempColor.a = (tempColor.a) * fAlpha;" +
                    "   gl_FragData[0] = tempColor;" +
                    "}";

    private ShaderProgram shader2D;
    private ShaderProgram shaderOES;
    private ShaderProgram shader2DChromaKey;
    private ShaderProgram shaderOESChromaKey;

    public ShaderHolder() {
        // All four programs receive the same attribute name list, position first and texture
        // second.
        String[] in = {POSITION_ATTRIBUTE_NAME, TEXTURE_ATTRIBUTE_NAME};
        shader2D = new ShaderProgram(
                VERTEX_SHADER_2D,
                FRAGMENT_SHADER_2D,
                in
        );

        shader2DChromaKey = new ShaderProgram(
                VERTEX_SHADER_2D,
                FRAGMENT_SHADER_2D_CHROMA_KEY,
                in
        );


        shaderOES = new ShaderProgram(
                VERTEX_SHADER_OES,
                FRAGMENT_SHADER_OES,
                in
        );

        shaderOESChromaKey = new ShaderProgram(
                VERTEX_SHADER_OES,
                FRAGMENT_SHADER_OES_CHROMA_KEY,
                in
        );

    }

    public ShaderProgram getShader2D() {
        return shader2D;
    }

    public ShaderProgram getShaderOES() {
        return shaderOES;
    }

    public ShaderProgram getShader2DChromaKey() {
        return shader2DChromaKey;
    }

    public ShaderProgram getShaderOESChromaKey() {return shaderOESChromaKey;}

}
