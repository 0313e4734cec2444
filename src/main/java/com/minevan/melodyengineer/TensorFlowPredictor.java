/*
 * Wraps a TensorFlow model loaded from app assets behind Predictor. create builds an instance and
 * loads the graph; predict feeds one input vector, runs the graph to the named output and returns
 * a copy of the output buffer. If loading fails, create still returns the object and predict then
 * returns null, as it does for any other failure.
 */
package com.minevan.melodyengineer;

import android.content.res.AssetManager;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class TensorFlowPredictor implements Predictor {

    private TensorFlowInferenceInterface inference;
    private int inputSize;
    private int outputSize;
    private String[] outputNames;
    private String outputName;
    private String inputName;
    private float[] outputBuffer;
    private boolean enabled;
    private String modelType;

    public TensorFlowPredictor() {

    }

    static public TensorFlowPredictor create(AssetManager assetManager,  String modelType, String modelFilename,
                                             int inputSize, String inputName, int outputSize, String outputName, boolean enabled) {

        TensorFlowPredictor classifier = new TensorFlowPredictor();

        try {
            classifier.modelType=modelType;
            classifier.inputName=inputName;
            classifier.outputName=outputName;

            classifier.inference = new TensorFlowInferenceInterface(assetManager, modelFilename);

            classifier.inputSize = inputSize;
            classifier.outputSize = outputSize;

            classifier.outputNames = new String[] { outputName };
            classifier.outputName = outputName;

            classifier.outputBuffer = new float[outputSize];

            classifier.enabled = enabled;

        } catch (Exception exc) {
        }
        return classifier;
    }

    @Override
    public float[] predict(float[] data) {
        try {
            if (modelType.equals("CNN"))
                inference.feed(inputName, data, 1, inputSize, 1);
            else
                inference.feed(inputName, data, 1, inputSize);

            inference.run(outputNames);
            inference.fetch(outputName,outputBuffer);

            // The copy gives each caller a new array while outputBuffer is reused on the next
            // call.
            float[] arr_f = new float[outputSize];
            for (int i = 0; i < outputBuffer.length; i++) {
                arr_f[i] = outputBuffer[i];
            }
            return arr_f;
        }
        catch(Exception exc)  {
            return null;
        }
    }
}
