/*
 * Runnable that builds one TensorFlowPredictor from the app assets. It stores the predictor in the
 * activity field chosen by substrings of the model name. Calls differ only in the model name, a
 * size argument of 32, 8, 72 or 136 depending on the model, and the input and output names.
 */
package com.minevan.melodyengineer;

class ModelLoadRunnable implements Runnable {

    final MainActivity activity;
    final  String modelName, inputName, outputName;

    ModelLoadRunnable(MainActivity a , String mName, String mInput, String mOutput){
        activity = a;
        modelName = mName;
        inputName = mInput;
        outputName = mOutput;
    }

    @Override
    public void run() {
        try {
            // Checks run in order, so a name holding several keys takes the first match; e.g. one
            // containing both "minor" and "melody" sets minorModel. "labels" also matches
            // "labelsfull", so that branch excludes it. A name matching no key, or a create call
            // that throws, leaves every field unchanged with no report.
            if (modelName.contains("major"))
                activity.majorModel = TensorFlowPredictor.create(activity.getAssets(), "MLP", modelName, 32, inputName, 128, outputName, false);
            else if (modelName.contains("minor"))
                activity.minorModel = TensorFlowPredictor.create(activity.getAssets(), "MLP", modelName, 32, inputName, 128, outputName, false);
            else if (modelName.contains("melody"))
                activity.melodyModel = TensorFlowPredictor.create(activity.getAssets(), "MLP", modelName, 8, inputName, 128, outputName, false);
            else if (modelName.contains("labels") && (!modelName.contains("labelsfull")))
                activity.labelsModel = TensorFlowPredictor.create(activity.getAssets(), "MLP", modelName, 72, inputName, 128, outputName, false);
            else if (modelName.contains("labelsfull"))
                activity.labelsFullModel = TensorFlowPredictor.create(activity.getAssets(), "MLP", modelName, 136, inputName, 128, outputName, false);
        } catch (Exception e) {}

    }
}
