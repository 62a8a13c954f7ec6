/*
 * Asks EGL for at least 4 bits per color channel with no alpha, plus 16-bit depth when depth is
 * true. It then resets the target sizes to 5, 6 and 5, so selectConfig favours the config closest
 * to RGB565.
 */
package com.norlano.lw.nexus4dots.lw;

public class Rgb565ConfigChooser extends ComponentSizeChooser {

	public Rgb565ConfigChooser(boolean depth) {
		super(4, 4, 4, 0, depth ? 16 : 0, 0);
		this.redSize = 5;
		this.greenSize = 6;
		this.blueSize = 5;
	}

}
