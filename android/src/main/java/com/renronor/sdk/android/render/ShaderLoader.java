/*
 * Builds shader programs from two text sources. The constructor reads a config of "key value"
 * lines, skipping '#' comments and expanding \n and \t escapes. loadProgram reads a sectioned
 * shader file and sorts ##Declare lines into four name-to-type maps. It keeps ##VS and ##PS bodies
 * only when their header contains the configured API, then fills config format templates to wrap
 * those bodies in generated declarations. Finally it asks the RenderContext to link the program
 * and create uniform and attribute handles. Subclasses supply only createProgram.
 */
package com.renronor.sdk.android.render;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public abstract class ShaderLoader {
    /**
     * Parser states for loadProgram. NONE also covers sections whose API does not match, so their
     * lines are dropped.
     */
    static final class ValueKind {
        private ValueKind() {}
        public static final int NONE = 1; // 没有
        public static final int DECLARE = 2; // 定义变量
        public static final int VERTEX = 3; // 顶点着色函数
        public static final int PIXEL = 4; // 像素着色函数
        private static final int[] VALUES = {
            NONE,
            DECLARE,
            VERTEX,
            PIXEL
        };
    }
    /**
     * Register categories named by the first word of a declaration line, matched after
     * toUpperCase, so "vs_constant" selects VS_CONSTANT.
     */
    enum RegisterType {
        VS_CONSTANT,
        PS_CONSTANT,
        TEMPORARY,
        VS_VARIABLE,
    }
    /**
     * Used after the sources are generated, to link the program, create handles and look up the
     * parameter boxes in its handle registry.
     */
    private final RenderContext factory;
    public ShaderLoader(InputStream inputStream, RenderContext context) {
        HashMap<String, String> config = new HashMap<String, String>(); // 配置
        // 加载配置
        Scanner scanner = new Scanner(inputStream);
        while (scanner.hasNextLine()) {
            final String line = scanner.nextLine().trim();
            if(line.isEmpty()) {
                continue;
            }
            // 配置，以#开头的都是注释
            if (line.charAt(0) == '#') {
                continue;
            }
            // The line splits at its first space: "vs_final a b" gives key vs_final and value "a
            // b". Lines without a space are ignored, and a repeated key keeps its last value.
            final int index = line.indexOf(' ');
            if(index == -1) {
                continue;
            }
            final String key = line.substring(0, index);
            // Literal backslash-n and backslash-t sequences become real newlines and tabs, so a
            // multi-line template fits on one config line.
            final String value = line.substring(index + 1).replace("\\n", "\n").replace("\\t", "\t");
            config.put(key, value);
        }
        this.config = config;
        this.factory = context;
    }
    /**
     * Consumes and closes inputStream and returns the linked program with its handle maps and
     * parameter lists filled.
     */
    public final ShaderProgram loadProgram(final String programName, final InputStream inputStream) {
        // 生成一些缓存
        final HashMap<String, ShaderDataType> vsConstantNames = new HashMap<String, ShaderDataType>();
        final HashMap<String, ShaderDataType> vsVariableNames = new HashMap<String, ShaderDataType>();
        final HashMap<String, ShaderDataType> psConstantNames = new HashMap<String, ShaderDataType>();
        final HashMap<String, ShaderDataType> commonTemporaryNames = new HashMap<String, ShaderDataType>();
        // 扫描文件
        final Scanner scanner = new Scanner(inputStream);
        int valueKind = ValueKind.NONE; // 当前读取值的类型（都没有/定义变量/顶点着色/片段着色）
        final StringBuilder vertexBuilder = new StringBuilder(); // 顶点着色函数
        final StringBuilder pixelBuilder = new StringBuilder(); // 片段着色函数
        while (scanner.hasNextLine()) {
            // Lines are not trimmed before the header checks, so a section header must begin in
            // the first column.
            final String line = scanner.nextLine();
            // 判断下一个段的值
            if (line.startsWith("#")) { // 这是一个段可能是顶点着色或者片段着色或者是变量
                // 是否是变量描述段
                if (line.startsWith("##Declare")) {
                    valueKind = ValueKind.DECLARE;
                    continue;
                }
                // 是否是顶点着色函数描述段
                if (line.startsWith("##VS")) {
                    // 当前的渲染环境是否匹配此顶点着色函数
                    if (line.contains(config.get("API"))) {
                        // A ##VS header activates only when it contains the config's API value as
                        // a substring. Otherwise the state becomes NONE and the body is skipped
                        // until the next header. The config must define API, since String.contains
                        // throws on null.
                        valueKind = ValueKind.VERTEX;
                    } else {
                        valueKind = ValueKind.NONE;
                    }
                    continue;
                }
                // 是否是片段着色函数描述段
                if (line.startsWith("##PS")) {
                    // 当前的渲染环境是否匹配此片段着色函数
                    if (line.contains(config.get("API"))) {
                        valueKind = ValueKind.PIXEL;
                    } else {
                        valueKind = ValueKind.NONE;
                    }
                }

                // Any other line starting with '#' is dropped without changing the current
                // section.
                continue;
            }
            // Blank lines are skipped in every section, so collected bodies contain no empty
            // lines.
            if(line.trim().isEmpty()) {
                continue;
            }
            final RegisterType type;
            final ShaderDataType dataType;
            final String name;
            final Scanner sc;
            // NONE has no case, so lines before the first header or inside a non-matching section
            // are discarded.
            switch (valueKind) {
                case ValueKind.VERTEX:
                    vertexBuilder.append(line).append("\n");
                    break;
                case ValueKind.PIXEL:
                    pixelBuilder.append(line).append("\n");
                    break;
                case ValueKind.DECLARE:
                    // A declaration is three whitespace-separated tokens: register type, data type
                    // and name. Extra tokens are ignored, and fewer than three make Scanner.next
                    // throw NoSuchElementException.
                    sc = new Scanner(new StringReader(line));
                    // 寄存器类型/数据类型/变量名
                    final String typeName = sc.next();
                    final String dataTypeName = sc.next();
                    name = sc.next();
                    // 无法识别的类型跳过此行
                    try {
                        // An unknown register or data type makes valueOf throw
                        // IllegalArgumentException, which skips only this line. Repeating a name
                        // within one category keeps its last type.
                        type = RegisterType.valueOf(typeName.toUpperCase());
                        dataType = ShaderDataType.valueOf(dataTypeName.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    switch (type) {
                        case VS_CONSTANT:
                            vsConstantNames.put(name, dataType);
                            break;
                        case VS_VARIABLE:
                            vsVariableNames.put(name, dataType);
                            break;
                        case PS_CONSTANT:
                            psConstantNames.put(name, dataType);
                            break;
                        // Temporaries are shared: each one is declared in both the vertex and the
                        // pixel temporary blocks below.
                        case TEMPORARY:
                            commonTemporaryNames.put(name, dataType);
                            break;
                    }
                    break;
            }
        }
        // Closing the Scanner also closes its source stream; the explicit close below ignores any
        // IOException.
        scanner.close();
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        // 替换变量函数等
        final String vertexString = vertexBuilder.toString();
        final String pixelString = pixelBuilder.toString();
        // 替换变量
        final StringBuilder vsConstantNameBuilder = new StringBuilder();
        final StringBuilder psConstantNameBuilder = new StringBuilder();
        final StringBuilder vsTemporaryNameBuilder = new StringBuilder();
        final StringBuilder psTemporaryNameBuilder = new StringBuilder();
        final StringBuilder variableNameBuilder = new StringBuilder();

        // 在常量缓存区定义变量类型
        for (Map.Entry<String, ShaderDataType> stringShaderDataTypeEntry : vsConstantNames.entrySet()) {
            // The entry template receives the config text for the data type's toString, then the
            // name. Example: a template "uniform %s %s;", type text "mat4" and name "uMvp" give
            // "uniform mat4 uMvp;". Entries follow HashMap order, not file order.
            final String s = String.format(
                    config.get("vs_constant_entry"),
                    config.get(stringShaderDataTypeEntry.getValue().toString()),
                    stringShaderDataTypeEntry.getKey()
            );
            vsConstantNameBuilder.append(s).append('\n');
        }
        for (Map.Entry<String, ShaderDataType> entry : psConstantNames.entrySet()) {
            final String s = String.format(
                    config.get("ps_constant_entry"),
                    config.get(entry.getValue().toString()),
                    entry.getKey()
            );
            psConstantNameBuilder.append(s).append('\n');
        }
        // 创建临时变量
        for (Map.Entry<String, ShaderDataType> entry : commonTemporaryNames.entrySet()) {
            // Each temporary is formatted twice, once with the vertex template and once with the
            // pixel template.
            final String vsc = String.format(
                    config.get("vs_temporary_entry"),
                    config.get(entry.getValue().toString()),
                    entry.getKey()
            );
            final String psc = String.format(
                    config.get("ps_temporary_entry"),
                    config.get(entry.getValue().toString()),
                    entry.getKey()
            );
            vsTemporaryNameBuilder.append(vsc).append('\n');
            psTemporaryNameBuilder.append(psc).append('\n');
        }
        // 创建变量
        for (Map.Entry<String, ShaderDataType> entry : vsVariableNames.entrySet()) {
            final String s = String.format(
                    config.get("vs_variable_entry"),
                    config.get(entry.getValue().toString()),
                    entry.getKey()
            );
            variableNameBuilder.append(s).append('\n');
        }

        // vs_constant_struct
        final String vertexConstantString = String.format(config.get("vs_constant_struct"), vsConstantNameBuilder.toString());
        // vs_variable_struct
        final String variableString = String.format(config.get("vs_variable_struct"), variableNameBuilder.toString());
        // vs_temporary_struct
        final String vertexTemporaryString = String.format(config.get("vs_temporary_struct"), vsTemporaryNameBuilder.toString());
        // ps_constant_struct
        final String pixelConstantString = String.format(config.get("ps_constant_struct"), psConstantNameBuilder.toString());
        // ps_temporary_struct
        final String pixelTemporaryString = String.format(config.get("ps_temporary_struct"), psTemporaryNameBuilder.toString());
        // vs_declare
        final String vertexDeclareString = String.format(config.get("vs_declare"), vertexConstantString, variableString, vertexTemporaryString);
        // ps_declare
        final String pixelDeclareString = String.format(config.get("ps_declare"), pixelConstantString, pixelTemporaryString);

        // 准备完成，开始创建着色程序
        final ShaderProgram program = this.createProgram(programName);
        // 顶点着色函数
        program.vertexSource = String.format(config.get("vs_final"), vertexDeclareString, vertexString);
        // 片段着色函数
        program.pixelSource = String.format(config.get("ps_final"), pixelDeclareString, pixelString);

        // 绑定资源
        factory.linkProgram(program);
        // 创建变量
        for (Map.Entry<String, ShaderDataType> entry : vsConstantNames.entrySet()) {
            // Handles are created after linkProgram has received both finished sources. Vertex and
            // pixel constants sharing a name get separate handles in separate maps.
            final ShaderHandle handle = factory.createUniformHandle(program, entry.getKey(), entry.getValue());
            program.vsConstants.put(entry.getKey(), handle);
        }
        for (Map.Entry<String, ShaderDataType> entry : psConstantNames.entrySet()) {
            final ShaderHandle handle = factory.createUniformHandle(program, entry.getKey(), entry.getValue());
            program.psConstants.put(entry.getKey(), handle);
        }
        for (Map.Entry<String, ShaderDataType> entry : vsVariableNames.entrySet()) {
            final ShaderHandle handle = factory.createAttributeHandle(program, entry.getKey(), entry.getValue());
            program.vsVariables.put(entry.getKey(), handle);
        }
        // 添加可修改的参数
        for (ShaderHandle shaderHandle : program.vsVariables.values()) {
            program.parameters.add(shaderHandle);
            program.parameterBoxes.add(factory.getHandleRegistry().getHandle(shaderHandle.name));
        }
        for (ShaderHandle handle : program.vsConstants.values()) {
            program.parameters.add(handle);
            program.parameterBoxes.add(factory.getHandleRegistry().getHandle(handle.name));
        }
        for (ShaderHandle handle : program.psConstants.values()) {
            program.parameters.add(handle);
            program.parameterBoxes.add(factory.getHandleRegistry().getHandle(handle.name));
        }

        return program;
    }

    /**
     * Returns the concrete program object; loadProgram fills its sources, maps and parameter
     * lists.
     */
    protected abstract ShaderProgram createProgram(String name);

    /**
     * Filled once by the constructor and read by every loadProgram call.
     */
    private HashMap<String, String> config;
}
