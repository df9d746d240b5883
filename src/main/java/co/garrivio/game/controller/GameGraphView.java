/*
 * Shows two series of per-step runs as running-total line graphs on a 6 by 6 grid, with numbered
 * scales, small axis marks and the titles "BALLS" and "RUNS". A caller passes the two lists
 * through setData, and onDraw reads them on each draw. onDraw sizes everything from the canvas: it
 * splits the canvas into 8 columns and 9 rows and sets the y scale from the larger of the two list
 * totals. It then draws the grid, the labels, each series as connected segments with a dot bitmap
 * on every point after the origin, and finally the rotated y title.
 */
package co.garrivio.game.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import co.garrivio.R;

import java.util.ArrayList;

public class GameGraphView extends View {

    /**
     * Each entry is the runs added at one x step; the graph plots the running total, not the
     * entries themselves.
     */
    private ArrayList<Integer> firstPlayerRun= new ArrayList<>();
    private ArrayList<Integer> secondPlayerRun= new ArrayList<>();


    public GameGraphView(Context context) {
        super(context);

    }

    public GameGraphView(Context context, AttributeSet set) {
        super(context, set);
    }

    public GameGraphView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    /**
     * The lists are stored as given and nothing here calls invalidate, so the new data appears on
     * the view's next draw.
     */
    public void setData(ArrayList<Integer> previousRun, ArrayList<Integer> currentRun) {
        firstPlayerRun = previousRun;
        secondPlayerRun = currentRun;
    }

    /**
     * Total of the first series; an empty list gives 0. onDraw compares it with runsSum to pick
     * the y scale.
     */
    public int runSum(){
        int a=0;
        for (int i=0;i<firstPlayerRun.size();i++){
            a=a+this.firstPlayerRun.get(i);
        }
        return a;
    }

    /**
     * Total of the second series, summed the same way as runSum.
     */
    public int runsSum(){
        int b=0;
        for (int i=0;i<secondPlayerRun.size();i++){
            b=b+this.secondPlayerRun.get(i);
        }
        return b;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*Pixel Dimensions*/
        int first_player_run=runSum();
        int second_player_run=runsSum();
        // The larger total sets the scale so that both curves fit under the top grid line.
        int total_runs=first_player_run>second_player_run?first_player_run:second_player_run;
        // The canvas is divided into 8 columns and 9 rows. The grid takes columns 1 to 7 and rows
        // 1 to 7, and the remaining blocks hold the labels and titles.
        int GRAPH_WIDTH_DIMENSIONS=8;
        int GRAPH_HEIGHT_DIMENSIONS=9;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int block_width=width/GRAPH_WIDTH_DIMENSIONS;
        int block_height=height/GRAPH_HEIGHT_DIMENSIONS;
        int MIN_Y_DIMENSION_VALUE=0;
        // The six grid rows share the total, rounded up. For example, a total of 40 gives
        // ceil(40/6) = 7, so the y labels run 0, 7, …, 42.
        int Y_AXIS_UNIT= (int) Math.ceil((double)total_runs/6);
        // A total of 0 would give a unit of 0, so it is forced to 1 to keep the division below
        // from dividing by zero.
        Y_AXIS_UNIT=Y_AXIS_UNIT==0?1:Y_AXIS_UNIT;
        // This is the number of pixels per run, using integer division. For example, a
        // block_height of 90 with a unit of 7 gives 12 pixels.
        int y_pixel_unit=block_height/Y_AXIS_UNIT;
        /*End*/

        /*Draw Lines*/
        int start_y=block_height*1; /* grid starts one block below the top */
        Paint linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.graph_grid_color));
        // Seven lines in each direction form 6 by 6 cells spanning from (block_width,
        // block_height) to (7*block_width, 7*block_height).
        for(int i=0;i<=6;i++) {
            canvas.drawLine(block_width, start_y + (i * block_height), block_width + 6 * block_width, start_y + (i * block_height), linePaint); //Horizontal lines
            canvas.drawLine(block_width * (i+1), start_y, block_width * (i+1), start_y + (6 * block_height), linePaint); //Vertical Lines
        }
        /*End*/

        /*Draw all the scale labels*/
        Paint scalePaint = new Paint();
        scalePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_small_large));
        scalePaint.setColor(Color.WHITE);
        scalePaint.setTextAlign(Paint.Align.CENTER);
        // The font is loaded from the app assets on every draw.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "RobotoCondensed-Regular.ttf");
        scalePaint.setTypeface(font);
        scalePaint.setAntiAlias(true);
        /*Y axis scales*/
        for(int i=0;i<=6;i++) {
            // Label i shows i*unit on the grid line for that value, counted up from the bottom. It
            // sits left of the grid, and the +15 lowers the baseline so the text lines up roughly
            // with the line.
            canvas.drawText("" + (MIN_Y_DIMENSION_VALUE+ i * Y_AXIS_UNIT), block_width-start_y/4, (6-i) * block_height + start_y + 15, scalePaint);
        }
        /*X axis scales*/
        for(int i=1;i<=6;i++) {
            // Label i sits at block_width*(i+1), under the vertical line where the i-th plotted
            // point lands.
            canvas.drawText("" + (i), block_width * ((i+1) - 1) + (block_width), start_y + 6*block_height + block_height*3/8, scalePaint);
        }
        /*End*/

        /*Draw the Graph Axis labels*/
        int x1_pos, y1_pos, x2_pos, y2_pos;
        /*Draw X_Axis*/
        x1_pos = block_width*4 - block_width/2;
        // A short horizontal dash centred at 4 columns and 7.5 rows, just above where "BALLS" is
        // drawn later; it uses the white label paint.
        x2_pos = block_width*5 - block_width/2;
        y1_pos = y2_pos = block_height * 8 - block_height/2;
        canvas.drawLine(x1_pos, y1_pos, x2_pos, y2_pos, scalePaint);
        /*Draw Y_Axis*/
        x1_pos = x2_pos= block_width - block_height/2;
        y1_pos = block_height*4 + (block_height*3)/10 ;
        y2_pos = block_height*3 + block_height*7/10;
        canvas.drawLine(x1_pos, y1_pos, x2_pos, y2_pos,scalePaint);
        /*End*/

        /*Draw the graph lines*/
        Paint linePlot = new Paint();
        linePlot.setColor(getResources().getColor(R.color.correct_option));
        linePlot.setStyle(Paint.Style.FILL);
        linePlot.setStrokeWidth(4);
        linePlot.setAntiAlias(true);
        /*Line Dots*/
        Bitmap dot = BitmapFactory.decodeResource(getResources(),R.drawable.ic_wht_dots );
        // Half the bitmap size, used to centre each dot on its point.
        int x_offset=dot.getWidth()/2;
        int y_offset=Math.round(dot.getHeight()/2);
        /*End*/
        int current_x=block_width;
        int in_level_until_now=0;
        int point=1;
        // The bottom grid line, start_y + line_y_offset = 7 block heights, is the zero level for
        // both series.
        int line_y_offset = block_height*6;
        int prev_x = current_x;
        int prev_y = line_y_offset + start_y;
        // Point i lands at block_width*(i+1), one column right of the origin for each entry.
        for (int i = 1; i <= firstPlayerRun.size(); i++) {
            current_x+=block_width;
            // The running total is converted to pixels. For example, entries 4 and 6 at 12 px per
            // run give heights of 48 and 120.
            in_level_until_now+=firstPlayerRun.get(i-1)*y_pixel_unit;
            // Canvas y grows downward, so the height is subtracted from the zero line.
            int current_y =-in_level_until_now+ line_y_offset + start_y;
            canvas.drawLine(prev_x, prev_y, current_x, current_y, linePlot);
            // Dot at the start of the segment, skipping the origin
            if(prev_x != block_width) {
                // The dot goes at the segment's start, skipping the origin. point/2 lifts later
                // dots slightly: point 1 gives 0 px, point 4 gives 2 px.
                canvas.drawBitmap(dot, prev_x - x_offset, prev_y - (y_offset + point / 2), scalePaint);
            }
            // The last point starts no segment, so its dot is drawn here.
            if(i == firstPlayerRun.size()){
                canvas.drawBitmap(dot, current_x - x_offset, current_y - (y_offset + point / 2), scalePaint);
            }
            prev_x = current_x;
            prev_y = current_y;
            point++;
        }
        // The second series reuses the same paint, recoloured, and restarts every running value
        // from the origin.
        linePlot.setColor(getResources().getColor(R.color.yellow));
        current_x = block_width;
        in_level_until_now = 0;
        prev_x = current_x;
        prev_y = line_y_offset + start_y;
        point = 1;
        for (int i = 1; i <= secondPlayerRun.size(); i++) {
            current_x+=block_width;
            in_level_until_now+=secondPlayerRun.get(i-1)*y_pixel_unit;
            int current_y =-in_level_until_now+ line_y_offset + start_y;
            canvas.drawLine(prev_x, prev_y, current_x, current_y, linePlot);
            if(prev_x != block_width) {
                canvas.drawBitmap(dot, prev_x - x_offset, prev_y - (y_offset + point / 2), scalePaint);
            }
            if(i == secondPlayerRun.size()){
                canvas.drawBitmap(dot, current_x - x_offset, current_y - (y_offset + point / 2), scalePaint);
            }
            prev_x = current_x;
            prev_y = current_y;
            point++;
        }
        /*End*/

        /*Draw the axis titles, the Y one rotated*/
        int offset = start_y + line_y_offset;
        // "BALLS" is centred at column 4, 7.75 block heights down, below the x labels.
        int text_offset = line_y_offset/8;
        canvas.drawText("BALLS", block_width*4, offset + text_offset, scalePaint);
        int rotation = 270;
        float px = 30;
        float py = block_height*4;
        // Rotating 270 degrees about (30, 4 block heights) makes the centred "RUNS" read bottom to
        // top. It is the last drawing step, so the rotation touches nothing else.
        canvas.rotate(rotation, px, py);
        canvas.drawText("RUNS", px, py, scalePaint);
        /*End*/
    }
}
