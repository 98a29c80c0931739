/*
 * Queues drawable nodes with their shader parameters for one shader program and draws them in
 * segments split by PassStep markers. The owning pass adds entries with addShader, calls run once
 * per step in order, then calls reset; index keeps the resume position between those run calls.
 */
package com.renronor.sdk.android.render;

import java.util.ArrayList;

public final class Pipeline
{
    private final ArrayList<RenderNode> nodes = new ArrayList<>();
    private final ArrayList<ShaderBase> shaderParams = new ArrayList<>();
    private boolean enabled = true;

    public final void setEnabled(boolean state) {
        enabled = state;
    }

    /**
     * run walks uniforms by position and writes each one into uniformSlots at the same position.
     */
    private ArrayList<ShaderHandle> uniforms;
    private ArrayList<Box<ShaderHandle>> uniformSlots;

    private final RenderPass pass;
    private final ShaderProgram program;
    Pipeline(RenderPass pass, ShaderProgram program) {
        this.pass = pass;
        this.program = program;
        uniforms = program.parameters;
        uniformSlots = program.parameterBoxes;
    }

    public final void addShader(RenderNode node, ShaderBase base) {
        if (enabled) {
            nodes.add(node);
            shaderParams.add(base);
        }
    }

    /**
     * Position of the first entry not yet drawn; run moves it past each step it stops at.
     */
    private int index=0;
    final void reset() {
        index = 0;
        nodes.clear();
        shaderParams.clear();
    }

    final void run(GlRenderer renderer, PassStep step) {
        renderer.flushFrame();

        // Nothing is queued ahead of this step, or the queue is used up. The program is not bound,
        // but the step's delta is still written, without forcing every value.
        if (index >= nodes.size() || nodes.get(index) == step) {
            index++;
            if (step != null)
                step.applyOrSkip(renderer, false);
            return;
        } else {
            renderer.flushFrame();
            renderer.useProgram(program);
            renderer.flushFrame();
            renderer.getHandleRegistry().updateAll();

            for (int i = 0; i < uniforms.size(); i++) {
                ShaderHandle p = uniforms.get(i);
                p.state = 1;
                uniformSlots.get(i).setValue(p);
            }

            if (step != null)
                step.applyOrSkip(renderer, true);

            /* Execute the shaders. */
            RenderNode node;
            ShaderBase params;
            // For a queue [A, B, S1, C, S2], run with S1 draws A and B and leaves index at 3. run
            // with S2 then draws C and leaves index at 5. If the step is never found, drawing goes
            // to the end and index stays where it was.
            for (int i = index, l = nodes.size(); i < l; i++) {
                node = nodes.get(i);
                params = shaderParams.get(i);
                if (node == step) {
                    /* Stop at the step; the next run resumes after it. */
                    index = i + 1;
                    return;
                }
                node.draw(renderer, params);
            }
        }
    }

    @Override
    public final String toString() {
        return "Pipeline{ " +
                "pass=" + pass +
                ", shader=" + program +
                '}';
    }
}
