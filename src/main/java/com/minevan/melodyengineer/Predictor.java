/*
 * Contract for a model that maps one float input vector to a float output vector.
 */
package com.minevan.melodyengineer;

public interface Predictor {
    float[] predict(float[] data);
}
