// Stand-in for TensorFlow's TensorFlowInferenceInterface, which can't be had here (its native
// library is built for Android only and does not load on this JVM). It reads the model asset (a
// missing one throws a RuntimeException, as the real one does) and runs one fixed tanh layer on what
// was fed: out[j] = tanh(sum_i w[j][i] * in[i] + b[j]), so outputs follow inputs. The weights come
// from a java.util.Random seeded with a hash of the asset's bytes. An asset that starts with "SNN1"
// then holds B (one byte) and B bytes giving, in thousandths, the weight scale of each of B equal
// bands of outputs; any other asset uses scale 1/sqrt(inputs) for all outputs. Output size = dst.length.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class TensorFlowInferenceInterface {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final byte[] model;
    private final long seed;
    private final Map<String, float[]> fed = new LinkedHashMap<>();
    private final Map<String, float[]> ran = new HashMap<>();   // output name -> input it was run on
    private final Map<Long, float[]> weights = new HashMap<>();   // (inputs, outputs) -> w and b

    public TensorFlowInferenceInterface(AssetManager assets, String modelFilename) {
        String name = modelFilename.startsWith(ASSET_PREFIX) ? modelFilename.substring(ASSET_PREFIX.length()) : modelFilename;
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            model = out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + modelFilename + "'", e);
        }
        long h = 0xcbf29ce484222325L;   // FNV-1a over the whole asset
        for (byte b : model) h = (h ^ (b & 0xff)) * 0x100000001b3L;
        seed = h;
    }

    public void feed(String inputName, float[] src, long... dims) {
        long size = 1;
        for (long d : dims) size *= d;
        // The input name and dims serve only the size check. Values are kept in feed order,
        // whereas TensorFlow binds each one to its named graph input.
        if (size != src.length) throw new IllegalArgumentException("dims " + size + " != " + src.length + " values");
        fed.put(inputName, src.clone());
    }

    public void run(String[] outputNames) {
        if (fed.isEmpty()) throw new IllegalStateException("run() before feed()");
        int n = 0;
        for (float[] v : fed.values()) n += v.length;
        float[] input = new float[n];
        n = 0;
        for (float[] v : fed.values()) { System.arraycopy(v, 0, input, n, v.length); n += v.length; }
        // Every requested output gets the same joined input, so outputs fetched at equal lengths
        // give equal values, unlike a real graph.
        for (String name : outputNames) ran.put(name, input);
        fed.clear();
    }

    public void fetch(String outputName, float[] dst) {
        float[] in = ran.get(outputName);
        if (in == null) throw new IllegalArgumentException("'" + outputName + "' was not run");
        float[] wb = weights(in.length, dst.length);
        for (int j = 0, k = 0; j < dst.length; j++) {
            double sum = wb[wb.length - dst.length + j];
            for (int i = 0; i < in.length; i++) sum += wb[k++] * in[i];
            dst[j] = (float) Math.tanh(sum);
        }
    }

    /** outs * ins weights, row by row, then outs biases, each uniform in +-(its band's scale). */
    private float[] weights(int ins, int outs) {
        return weights.computeIfAbsent(((long) ins << 32) | outs, key -> {
            boolean banded = model.length > 5 && model[0] == 'S' && model[1] == 'N' && model[2] == 'N' && model[3] == '1';
            int bands = banded ? Math.max(1, Math.min(model[4] & 0xff, model.length - 5)) : 1;
            Random r = new Random(seed ^ key);
            float[] wb = new float[outs * ins + outs];
            for (int k = 0; k < wb.length; k++) {
                int j = k < outs * ins ? k / ins : k - outs * ins;
                double scale = banded ? (model[5 + j * bands / outs] & 0xff) / 1000.0 : 1 / Math.sqrt(ins);
                wb[k] = (float) (scale * (2 * r.nextDouble() - 1));
            }
            return wb;
        });
    }
}
