/*
 * Records one brush stamp: where it lands, plus a randomly chosen colour, tile, angle and mirror
 * flag, which are later passed as the matching arguments to BrushRenderer.draw.
 */
package com.android.magicBrushView;

import android.graphics.Color;

import java.util.Random;

public class BrushParticle
{

    /**
     * Each entry is a #RRGGBB string that Color.parseColor turns into an opaque ARGB int when a
     * particle is created.
     */
    private String[] palette = new String[]{
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4", "#00BCD4",
            "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800", "#FF5722",
            "#795548", "#9E9E9E", "#607D8B", "#000000", "#1b46b1", "#5c3382", "#841958", "#a91edf",
            "#ff00ff", "#ffa86f", "#efc373", "#e59c17", "#422910", "#ffff7f", "#ff8432", "#ff0000",
            "#800080" ,"#d69494", "#831225"};

    public int color;

    public float posX;

    public float posY;

    public int tileIndex;

    public int angle;

    public int mirror;

    public BrushParticle(float posX, float posY, BrushRenderer renderer)
    {
        this.color = pickColor();
        this.posX = posX;
        this.posY = posY;
        Random rand = new Random();
        // Picks a tile from 0 to rows*columns-1, e.g. 0 to 3 for the 2×2 library brushes; a grid
        // with no cells makes nextInt throw IllegalArgumentException.
        this.tileIndex = rand.nextInt(renderer.getColumns() * renderer.getRows());
        // Angle 0 to 44 and mirror 0 or 1; draw combines the two into one rotation.
        this.angle = rand.nextInt(45);
        this.mirror = rand.nextInt(2);
    }


    private int pickColor()
    {
        Random rand=new Random();
        String c = palette[rand.nextInt(palette.length)];
        return Color.parseColor(c);
    }
}
