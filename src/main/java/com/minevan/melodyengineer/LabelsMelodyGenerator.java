/*
 * Turns the outputs of a Predictor into a melody contour: pitches holds semitone values, and gates
 * holds, for each step, whether a note starts there. The input is 8 Gaussian noise values followed
 * by one flag per row, 1 for a muted row and -1 otherwise. Each open gate moves the pitch away
 * from the last sounded pitch by a scaled, rounded delta, starting from 48. The caller reads
 * pitches and gates after generate, which covers 64 steps, or 128 when totalLength is larger.
 */
package com.minevan.melodyengineer;

import android.content.Context;

import java.util.Random;

public class LabelsMelodyGenerator {
	int	gain = 20;
	int bias = 0;
	/**
	 * The number of steps one prediction covers; pitches and gates start at this size.
	 */
	int length = 4 * 16;
	int[] pitches = new int[length];
	int[] gates = new int[length];
	String text = "";

	public Context context=null;
    Predictor		network =  null;

    public LabelsMelodyGenerator(Context c, Predictor net) {
        context = c;
        network = net;
    }
	void generate(int totalLength){
		int lastNote;

		try
        {
			text = "";
			// More than 64 steps overruns input. The exception is swallowed, and pitches and gates
			// keep their previous contents.
			int size = 8 + MainActivity.rows.size();
			int end = 8 + 64;
			// first 8 inputs are random noise, the rest mark each step
			float[] input = new float[end];
			// Seeded with the clock, so runs started in different milliseconds draw different
			// noise and get different melodies from the same network.
			Random generator = new Random(System.currentTimeMillis());

			for (int i=0; i < 8; i++)
			{
				input[i] = (float) generator.nextGaussian();
			}
			for (int i=8; i < size; i++)
			{
				if (MainActivity.rows.get(i - 8).muted)
					input[i] = 1f;
				else
					input[i] = -1f;
			}
			// Steps beyond the last row are flagged -1, the same as unmuted rows.
			for (int i =size; i < end; i++)
				input[i] = -1f;
            // The output holds length pitch values, followed by length gate values.
            float[] output = network.predict(input);
			int t = 0;

			// The first open gate's pitch is 48 plus its delta: an output of 0.25 gives 20 * 0.25
			// + 0.5 = 5.5, which truncates to 5, so the pitch is 53.
			lastNote = 48;
			while (true)
			{
				if (t >= length) break;
				// Truncation opens a gate only for outputs of 0 or more: -0.3 gives 0 and 0.2
				// gives 1.
				gates[t] = (int) (1.0f + output[length + t]);
				if(gates[t] >= 1)
                {
                    // The delta is rounded half away from zero and added to the last sounded note:
                    // 0.13 gives +3 and -0.13 gives -3. Closed steps keep their old pitch and
                    // leave lastNote unchanged.
                    if ((gain * output[t] + bias) >= 0)
                        pitches[t] = lastNote + (int)(gain * output[t] + bias + 0.5);
                    else
                        pitches[t] = lastNote + (int)(gain * output[t] + bias - 0.5);
                    lastNote = pitches[t];
                }
				t++;
			}
			if (totalLength <= length) return;
			// Only the noise is redrawn; the step flags are reused. The arrays grow to exactly 2 *
			// length whatever totalLength is, and the second half goes on from lastNote.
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
            output = network.predict(input);
			// The second pass reads output[i] for the pitch and output[length + i] for the gate,
			// the same layout as the first pass, and writes into the upper half of the arrays.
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
