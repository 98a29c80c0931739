/*
 * Holds one program's generated vertex and pixel source and its handles. Three name-keyed maps
 * split the handles by role. The parallel lists parameters and parameterBoxes share indices, so
 * entry i of each refers to the same handle name.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ShaderProgram {
    public ShaderProgram(String name) {
        this.name = name;
    }
    @Override
    public String toString() {
        return "ShaderProgram{ " + name + " }";
    }
    public final String name;
    public HashMap<String, ShaderHandle> vsConstants = new HashMap<String, ShaderHandle>();
    public HashMap<String, ShaderHandle> psConstants = new HashMap<String, ShaderHandle>();
    public HashMap<String, ShaderHandle> vsVariables = new HashMap<String, ShaderHandle>();
    public String vertexSource;
    public String pixelSource;
    public ArrayList<ShaderHandle> parameters = new ArrayList<ShaderHandle>();
    public ArrayList<Box<ShaderHandle>> parameterBoxes = new ArrayList<Box<ShaderHandle>>();
}
