/*
 * Draws the melody as a step chart: a border, one thin grid line per step up to beatCount, heavier
 * lines at each bar, and for each melody entry a horizontal segment placed by pitch with its label
 * above it. It reads the melody list, pitch range and bar settings from static MainActivity fields
 * and takes its size from onMeasure, which accepts whatever size the parent offers. Entries with
 * pitch 0 are drawn at the last nonzero pitch, and locked entries are overdrawn in red. Each entry
 * and the whole draw are wrapped in catches, so one failure skips that entry or the rest of the
 * frame.
 */
package com.minevan.melodyengineer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class ScoreView extends View {

    Paint paint = new Paint();
    int chartHeight = 400;
    /**
     * Replaced by the measured width in onMeasure, then trimmed in onDraw to a whole number of
     * beat widths.
     */
    int chartWidth = 5000;
    int padding = 60;
    int labelPadding = 24;
    int strokeWidth = 1;
    int textSize=10;
    float density =1f;
    int screenWidth=1080;
    int screenHeight = 1080;
    int defaultWidth = 5000;
    int maxBeats = 50;
    String textColor = "008800";
    String accentColor = "00CC00";

    public ScoreView(Context tvContext) {
        super(tvContext);
        try {
            setBackgroundColor(Color.WHITE);
            density = getContext().getResources().getDisplayMetrics().density;
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

            // Converts dp to pixels, rounding to nearest: 4 dp at density 2.75 gives 11.5,
            // truncated to 11 px.
            strokeWidth = (int)((4f * density) + 0.5f);

            textSize=(int)((8f*density) + 0.5f);
            padding = (int)(20f*density);
            padding =0;
            maxBeats = MainActivity.beatCount;
            labelPadding = (int)((8f*density) + 0.5f);
        }

        catch(Exception exc)  {

        }
    }

    /**
     * Holds the last nonzero pitch across the entries of one draw. Entries with pitch 0 are drawn
     * at this height.
     */
    int lastPitch = 0;

    @Override
    public void onDraw(Canvas c) {
        lastPitch = 0;
        try {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#88AAAAAA"));
            paint.setStrokeWidth(strokeWidth/2);
            c.drawLine(0, 0f, chartWidth,0f, paint);
            c.drawLine(chartWidth, 0f, chartWidth, chartHeight, paint);
            c.drawLine(0, 0f, 0f, chartHeight, paint);
            c.drawLine(0, chartHeight, chartWidth,chartHeight, paint);
            // Integer division: a width of 1000 and 7 entries gives a beat width of 142, and the
            // next line trims chartWidth to 994 so grid and notes end together. An empty melody
            // divides by zero, which the outer catch swallows, leaving just the border.
            int beatWidth = chartWidth / MainActivity.melody.size();
            chartWidth = MainActivity.melody.size()*beatWidth;
            paint.setStrokeWidth(1);
            int bc = 0;
            // Stops after beatCount lines even if the melody has more entries.
            for (int sw=0; sw < chartWidth; sw+=beatWidth) {
                c.drawLine(sw, 0, sw, chartHeight, paint);
                bc++;
                if (bc==MainActivity.beatCount) break;
            }
            paint.setStrokeWidth(2);
            // Bar lines every beatsPerBar steps; with beatsPerBar 4 and beatWidth 142 they fall at
            // 0, 568, 1136 and so on.
            for (int sw=0; sw < chartWidth; sw+=MainActivity.beatsPerBar*beatWidth) {
                c.drawLine(sw, 0, sw, chartHeight, paint);
            }

            this.paint.setStrokeWidth(strokeWidth);
            this.paint.setColor(Color.parseColor("#FF"+textColor));
            this.paint.setTextSize(textSize);

            Paint pitchPaint = new Paint();
            pitchPaint.setStrokeWidth(strokeWidth);
            pitchPaint.setColor(Color.parseColor("#FF"+accentColor));
            Paint paintLock = new Paint();
            paintLock.setStrokeWidth(strokeWidth);
            paintLock.setColor(Color.parseColor("#FFFF0000"));
            Paint paintBold = new Paint();
            paintBold.setStrokeWidth(4);
            paintBold.setColor(Color.parseColor("#FF222222"));
            paintBold.setTextSize(textSize);
            paintBold.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            int pitchRange = MainActivity.maxPitch - MainActivity.minPitch;
            int topPitch = MainActivity.maxPitch;

            for (int beat = 0; beat < MainActivity.melody.size(); beat++) {
                try {
                    String noteLabel = MainActivity.melody.get(beat).label;
                    int pitch = MainActivity.melody.get(beat).pitch;
                    if (pitch==0) pitch=lastPitch;
                    else lastPitch=pitch;
                    // Pitches of 0 or 1 are not drawn, since no earlier pitch set lastPitch.
                    if (pitch>1) {
                        int topMargin = chartHeight /5;
                        // maps the pitch range between minPitch and maxPitch onto the view height below the top margin
                        int y = (int) (((pitch - topPitch) * -1f) * (chartHeight-topMargin) / pitchRange) - strokeWidth/2 + topMargin;
                        try {
                            c.drawLine(beat * beatWidth, y, (beat + 1) * beatWidth, y, pitchPaint);
                            c.drawText(noteLabel, beat * beatWidth, y - 6, paintBold);
                            // Each entry except the "-" label gets a point at its left end.
                            if (!noteLabel.equals("-"))
                                c.drawPoint(beat * beatWidth + strokeWidth/2, y, this.paint);
                            // The same segment is drawn again in red over the accent color.
                            if (MainActivity.melody.get(beat).locked)
                                c.drawLine(beat * beatWidth, y, (beat + 1) * beatWidth, y, paintLock);
                        } catch (Exception ex) {
                        }
                    }
                }
                catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Uses the parent's sizes whatever the measure mode, so the view fills the space it is
            // offered.
            chartWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            chartHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(chartWidth, chartHeight);
        } catch (Exception exc) {

        }
    }
}
