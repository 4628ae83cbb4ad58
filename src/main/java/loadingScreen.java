/*
 * Shows an intro screen: a dark road trapezoid, a start-flag button and a large car image.
 * Clicking the button sets a flag that a 10 ms timer polls. Each tick then lifts and shrinks the
 * car. Once the car is small enough, the timer stops and the frame's content is swapped for the
 * game panel, which is given keyboard focus.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class loadingScreen extends JPanel {

	int x = 0, y = 250; 
	int carX = 20, carY = 200;
	int width = 1550, height = 700;
	boolean moving;
	int carHeight = 700, carWidth = 700;
	ImageIcon car;
	JLabel poleCar;
	JFrame frame;
	polePanel gamePanel;

	public loadingScreen(JFrame frame, polePanel gamePanel) {

		//--- JFRAME & JPANEL SETUP ---
		this.frame = frame;
		this.gamePanel = gamePanel;
		this.setPreferredSize(new Dimension(1600,800));
		this.setLayout(null);
		this.setFocusable(false);

		//--- FINISH LINE & BUTTON CREATION (START FLAG) ---
		ImageIcon image = new ImageIcon(this.getClass().getResource("START FLAG.png")); 
		image = resize(image, 250, 250);
		JButton imageButton = new JButton(image);
		imageButton.setFocusable(false);
		imageButton.setContentAreaFilled(false);
		imageButton.setBounds(x, y, 250, 250);
		this.add(imageButton);

		// Only sets the flag; the timer, already running, does the animation.
		imageButton.addActionListener(e -> moving = true);

		//--- IMAGEICON, LABEL CREATION (POLE CAR) ---
		car = new ImageIcon(getClass().getResource("POLE CAR.png"));
		car = resize(car, carHeight, carWidth);
		poleCar = new JLabel(car);
		// The label keeps these large bounds and centres its icon, so the car shrinks toward the
		// middle of this area.
		poleCar.setBounds(carX, carY, width, height); 
		this.add(poleCar);

		//--- ANIMATION TIMER ---
		Timer timer = new Timer(10, e-> {
			if (moving) {
				carY -= 14;
				carHeight -= 12;
				carWidth -= 12;

				// From 700 at 12 per tick, the size first reaches 125 or less on tick 48 (124),
				// when carY is 200 - 672 = -472.
				if (carWidth <= 125 || carHeight <= 125) {
					moving = false;
					((Timer)e.getSource()).stop();

					// This is queued to run after the current timer event, so the icon update
					// below still happens first.
					SwingUtilities.invokeLater(() -> {

						frame.remove(this);

						frame.add(gamePanel);

						frame.pack();
						frame.revalidate();
						frame.repaint();

						// The game panel takes input through a key listener, so it needs focus to
						// receive the player's keys.
						gamePanel.requestFocusInWindow();
						System.out.println("Focus on Panel Attempt 2: " + gamePanel.isFocusOwner());
					});

				}
				// Math.max keeps both scaling sizes at least 1.
				car = resize(car, Math.max(1, carHeight), Math.max(1, carWidth));
				poleCar.setIcon(car);
				poleCar.setBounds(carX, carY, width, height);
			}

		});
		timer.start();


	} //end loadingScreen()

	public ImageIcon resize(ImageIcon icon, int width, int height) {
		Image scaled = icon.getImage();
		scaled = scaled.getScaledInstance(width, height, Image.SCALE_DEFAULT);
		icon = new ImageIcon(scaled);
		return icon;
	} //end resize()

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D)g;
		int [] xCoords = new int [4];
		xCoords[0] = 0;  //bottom left
		xCoords[1] = 684;  //top left
		xCoords[2] = 912;  //top right
		xCoords[3] = 1550;    //bottom right

		int [] yCoords = new int[4];
		yCoords[0] = 800;  //bottom left
		yCoords[1] = 0;  //top left
		yCoords[2] = 0;  //top right
		yCoords[3] = 800;  //bottom right

		Polygon road = new Polygon(xCoords, yCoords, 4);

		g2.setColor(Color.DARK_GRAY);
		g2.fill(road);
		
	} //end paintComponent()

} //end loadingScreen class
