/*
 * Bundles every per-model setting that Model reads, with defaults. Position is centered at z 0.1,
 * scale is 0.2, and the model is enabled on all six display targets. Chroma keying is off, with
 * its delta and threshold values preset.
 */
package com.ats.glcameramix.gles.watermark;

import android.renderscript.Float3;

public class ModelState {
    public Float3 position = new Float3(0f, 0f, 0.1f);
    public float rotationZ = 0f;
    public Float3 scale = new Float3(0.2f, 0.2f, 1f);
    public boolean isEnabled = true;
    public boolean isChromaKeyEnabled = false;
    public float delta = 0.1f;
    public float lowThreshold = 0.4f;
    public float highThreshold = 0.7f;
    public boolean[] displayTargets = {true, true, true, true, true, true};

    public void copyState(ModelState copyFrom) {
        // Writes into this object's existing Float3 and array instances instead of swapping
        // references, so anyone holding them sees the new values. Only the overlapping length of
        // displayTargets is copied.
        this.position.x = copyFrom.position.x;
        this.position.y = copyFrom.position.y;
        this.position.z = copyFrom.position.z;
        this.rotationZ = copyFrom.rotationZ;
        this.scale.x = copyFrom.scale.x;
        this.scale.y = copyFrom.scale.y;
        this.scale.z = copyFrom.scale.z;
        this.isEnabled = copyFrom.isEnabled;
        this.isChromaKeyEnabled = copyFrom.isChromaKeyEnabled;
        this.delta = copyFrom.delta;
        this.lowThreshold = copyFrom.lowThreshold;
        this.highThreshold = copyFrom.highThreshold;
        System.arraycopy(copyFrom.displayTargets, 0, this.displayTargets, 0, Math.min(copyFrom.displayTargets.length, displayTargets.length));
    }

    @Override
    public ModelState clone() {
        // Starts from a new ModelState, so the copy owns separate Float3 and array objects and
        // later edits to either side stay apart.
        ModelState clone = new ModelState();
        clone.position.x = position.x;
        clone.position.y = position.y;
        clone.position.z = position.z;
        clone.rotationZ = rotationZ;
        clone.scale.x = scale.x;
        clone.scale.y = scale.y;
        clone.scale.z = scale.z;
        clone.isEnabled = isEnabled;
        clone.isChromaKeyEnabled = isChromaKeyEnabled;
        clone.delta = delta;
        clone.lowThreshold = lowThreshold;
        clone.highThreshold = highThreshold;
        System.arraycopy(displayTargets, 0, clone.displayTargets, 0, Math.min(displayTargets.length, clone.displayTargets.length));
        return clone;
    }
}
