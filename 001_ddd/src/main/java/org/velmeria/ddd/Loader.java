/*
 * Shows a small startup window with a running progress percentage; each updateState call adds its
 * increment to a shared float total and redraws the text at once.
 */
package org.velmeria.ddd;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

public class Loader extends JFrame {
	private static final long serialVersionUID = 1L;
	private JTextPane state = new JTextPane();
	private float stateFloat = 0;

	public Loader() {
		super("Opstarten...");
		this.setLayout(new FlowLayout(FlowLayout.CENTER,10, 10));
		this.updateState(0);
		state.setEditable(false);
		
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(state);
		this.add(panel);
		
		this.setSize(new Dimension(250,75));
		this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setLocationRelativeTo(null);
	}
	
	public void updateState(float percent) {
		// Increments add up rather than replace the value: 29 calls of 100/29 give about 100, cut
		// to an int for display.
		stateFloat += percent;
		state.setText("Even geduld a.u.b. - " + toStateString((int)stateFloat) + "%");
		// Paints straight away, because the downloads run on the event thread and would otherwise
		// hold back the repaint.
		this.update(this.getGraphics());
	}
	
	/**
	 * Pads to three digits: 7 becomes "007" and 42 becomes "042"; 100 and above stay unchanged.
	 */
	private String toStateString(int state){
		String string;
		if(state < 10)
			string = "00" + Integer.toString(state);
		else if(state < 100)
			string = "0" + Integer.toString(state);
		else
			string = Integer.toString(state);
		return string;
	}
}
