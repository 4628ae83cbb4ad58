/*
 * Builds the frame, creates the game panel up front and shows the loading screen, which later
 * swaps itself for that panel.
 */
import javax.swing.JFrame;

public class poleMain {

	public static void main(String[] args) {
		JFrame frame = new JFrame("NOT pole position");
		polePanel panel = new polePanel();
		loadingScreen lS = new loadingScreen(frame, panel);
		
		frame.add(lS);
		
		frame.setFocusable(false);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	} //end main()

} //end poleMain class
