/*
 * Compiles and links three GLES 2.0 programs: one for single-colour lines, one for point sprites
 * and one for textured polygons. initPrograms passes each pair of shader sources to createProgram,
 * whose mode argument decides which uniform and attribute locations are looked up into a
 * ProgramHandle. Draw code then reads those locations from the handles. It needs a current GL
 * context and ends with colorProgram in use.
 */
package jp.co.norvirel.cometbook;

import android.opengl.GLES20;

/**
 * Acts as the container for all the shaders in this application.
 */
public class ShaderManager {
    public ProgramHandle colorProgram;
    public ProgramHandle spriteProgram;
    public ProgramHandle textureProgram;

    /**
     * Keeps references to the OpenGL ES 2.0 program object and its input locations.
     */
    public class ProgramHandle {
        public int programId;

        /**
         * Locations start at -1, and a program's mode leaves the locations it does not look up at
         * that value.
         */
        public int mvpLocation = -1;
        public int positionLocation = -1;
        public int pointSizeLocation = -1;
        public int textureLocation = -1;
        public int colorLocation = -1;
        public int texCoordLocation = -1;
    }

    /**
     * Returns the handle from glCreateShader after setting the source and compiling it.
     */
    public final int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        return shader;
    }

    public void initPrograms() {
        //ライン用（単色）
        colorProgram = new ProgramHandle();
        createProgram(colorProgram, 0,
                "uniform mat4 u_MVPMatrix;\n"
                        + "attribute vec4 a_Position;\n"
                        + "void main(){\n"
                        + "    gl_Position = u_MVPMatrix * a_Position;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "uniform vec4 u_Color;\n"
                        + "void main(){\n"
                        + "    gl_FragColor = u_Color;\n"
                        + "}\n");
        //ポイントスプライト用
        spriteProgram = new ProgramHandle();
        // The sprite fragment shader samples with gl_PointCoord, so each point shows the whole
        // texture stretched over the u_PointSize pixels set by the caller.
        createProgram(spriteProgram, 1,
                "uniform mat4 u_MVPMatrix;\n"
                        + "attribute vec4 a_Position;\n"
                        + "varying float v_NdotL;\n"
                        + "uniform float u_PointSize;\n"
                        + "attribute vec2 a_TexCoord;\n"
                        + "varying vec2 v_TexCoord;\n"
                        + "void main(){\n"
                        + "    gl_Position = u_MVPMatrix * a_Position;\n"
                        + "    gl_PointSize = u_PointSize;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "uniform sampler2D u_Tex;\n"
                        + "void main(){\n"
                        + "    gl_FragColor = texture2D(u_Tex, gl_PointCoord);\n"
                        + "}\n");
        //テクスチャ付きポリゴン用
        textureProgram = new ProgramHandle();
        // This program passes a_TexCoord through as v_TexCoord, so each drawn vertex needs a
        // texture coordinate attribute as well as a position.
        createProgram(textureProgram, 2,
                "uniform mat4 u_MVPMatrix;\n"
                        + "attribute vec4 a_Position;\n"
                        + "attribute vec2 a_TexCoord;\n"
                        + "varying vec2 v_TexCoord;\n"
                        + "void main(){\n"
                        + "    gl_Position = u_MVPMatrix * a_Position;\n"
                        + "    v_TexCoord = a_TexCoord;\n"
                        + "}\n",
                "precision mediump float;\n"
                        + "uniform sampler2D u_Tex;\n"
                        + "varying vec2 v_TexCoord;\n"
                        + "void main(){\n"
                        + "    gl_FragColor = texture2D(u_Tex, v_TexCoord);\n"
                        + "}\n");
        // Leaves the colour program bound, so draw code must switch programs before drawing
        // sprites or textures.
        GLES20.glUseProgram(colorProgram.programId);
    }

    /**
     * The shaders are attached, the program is linked, and only then are locations queried,
     * because GL assigns them at link time. Mode 0 looks up u_Color, while modes 1 and 2 look up
     * u_Tex and a_TexCoord, and mode 1 adds u_PointSize. Every mode looks up u_MVPMatrix and
     * a_Position.
     */
    public void createProgram(ProgramHandle programHandle, int mode, String vertShaderSource, String fragShaderSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertShaderSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragShaderSource);

        // Create a program object and store the handle to it.
        programHandle.programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle.programId, vertexShader);
        GLES20.glAttachShader(programHandle.programId, fragmentShader);
        GLES20.glLinkProgram(programHandle.programId);

        programHandle.mvpLocation = GLES20.glGetUniformLocation(programHandle.programId, "u_MVPMatrix");
        programHandle.positionLocation = GLES20.glGetAttribLocation(programHandle.programId, "a_Position");
        if (mode == 0) {
            programHandle.colorLocation = GLES20.glGetUniformLocation(programHandle.programId, "u_Color");
        } else {
            programHandle.textureLocation = GLES20.glGetUniformLocation(programHandle.programId, "u_Tex");
            programHandle.texCoordLocation = GLES20.glGetAttribLocation(programHandle.programId, "a_TexCoord");
            if (mode == 1) {
                programHandle.pointSizeLocation = GLES20.glGetUniformLocation(programHandle.programId, "u_PointSize");
            }
        }
    }
}
