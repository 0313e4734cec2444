/*
 * Encodes MainActivity.rows as eight Gaussian noise values, a scaled pitch interval per step and a
 * gate flag per step, runs the Predictor once, and decodes its output into the pitches and gates
 * fields. Decoding accumulates rounded pitch deltas from 48 through open steps; when totalLength
 * exceeds 64, a second prediction with fresh noise extends both fields to 128 steps.
 */
package com.minevan.melodyengineer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class FeatureMelodyGenerator {
	/**
	 * Input intervals are divided by gain and output deltas are multiplied by it.
	 */
	int	gain = 20;
	int bias = 0;
	int length = 4 * 16;
	int[] pitches = new int[length];
	int[] gates = new int[length];
	String text = "";

	public Context context=null;
    Predictor		network =  null;

    public FeatureMelodyGenerator(Context c, Predictor net) {
        context = c;
        network = net;
    }
	void generate(int totalLength){
		int lastNote;

		try
        {
			text = "";


			// BUILD FEATURES

			ArrayList<Float> intervals = new ArrayList<Float>();
			float interval = 0;
			int lastPitch = -1000;

			for(int i=0; i<MainActivity.rows.size(); i++)
			{
				int pitch = MainActivity.rows.get(i).noteIndex;

				if(pitch > 0)
				{
					// Rows with noteIndex 60, 0, 64 give intervals 0, 0 and 4/20 = 0.2, because
					// lastPitch moves only on rows above 0.
					if(lastPitch < 0)
						interval = 0;
					else
						interval = (float)(pitch - lastPitch) / gain;
					lastPitch = pitch;
				}
				else
					interval = 0;

				intervals.add(interval);
			}


			int size = 8 + MainActivity.rows.size();
			int end = 8 + 4 * 16 + 4 * 16;
			// 8 noise inputs, one interval per step, then one gate flag per step
			float[] input = new float[end];
			Random generator = new Random(System.currentTimeMillis());

			for (int i=0; i < 8; i++)
			{
				input[i] = (float) generator.nextGaussian();
			}
			for (int i=8; i < size; i++)
			{
				// Active steps get interval -1 with the gate open; "-" and "P" steps get interval 0
				// with the gate closed.
				if (MainActivity.rows.get(i - 8).active)
				{
					input[i] = -1f;
					input[i + 4 * 16] = 1f;
				}
				else
				if(MainActivity.rows.get(i - 8).selectedNote.equals("-") || MainActivity.rows.get(i - 8).selectedNote.equals("P") )
				{
					input[i] = 0f;
					input[i + 4 * 16] = -1f;
				}
				else
				{
					input[i] = intervals.get(i - 8);
					input[i + 4 * 16] = 1f;
				}
			}
			// Steps past the last row are padded as closed rests.
			for (int i =size; i < 8 + 4 * 16; i++){
				input[i] = 0f;
				input[i + 4 * 16] = -1f;
			}
            float[] output = network.predict(input);
			int t = 0;

			lastNote = 48;
			while (true)
			{
				if (t >= length) break;
				// The cast truncates toward zero, so a gate output of -0.3 gives 0 (closed) and
				// 0.2 gives 1 (open).
				gates[t] = (int) (1.0f + output[length + t]);
				if(gates[t] >= 1)
                {
                    // Rounds half away from zero: output 0.12 gives 2.4, so +2, and -0.13 gives
                    // -2.6, so -3. Closed steps keep their old pitch and leave lastNote unchanged.
                    if ((gain * output[t] + bias) >= 0)
                        pitches[t] = lastNote + (int)(gain * output[t] + bias + 0.5);
                    else
                        pitches[t] = lastNote + (int)(gain * output[t] + bias - 0.5);
                    lastNote = pitches[t];
                }
				t++;
			}
			if (totalLength <= length) return;
			for (int i=0; i < 8; i++)
			{
				input[i] = (float) generator.nextGaussian();
			}
			int[] pp = new int[length * 2];
			int[] gg = new int[length * 2];
			System.arraycopy(pitches, 0, pp, 0, length);
			pitches = pp;
			System.arraycopy(gates, 0, gg, 0, length);
			gates = gg;
            // Only the noise changed, so the row encoding is reused, and decoding continues from
            // the first pass's lastNote.
            output = network.predict(input);
			for (int i = 0; i < length; i++)
			{
				gates[length + i] = (int) (1.0f + output[length + i]);
				if (gates[length + i] >= 1)
				{
					if ((gain * output[i] + bias) >= 0)
						pitches[length + i] = lastNote + (int)(gain * output[i] + bias + 0.5);
					else
						pitches[length + i] = lastNote + (int)(gain * output[i] + bias - 0.5);
					lastNote = pitches[length + i];
				}
			}
		}catch(Exception e)
       {
       }
	}
}
