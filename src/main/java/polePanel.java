/*
 * Runs the driving game. A 30 ms timer steers the player's car from held-key flags, moves a
 * roadside rock and an oncoming car down a perspective road, tests collisions and the off-road
 * limit, and repaints. A hit starts an explosion that freezes movement for one second, then
 * respawns the car with 1.2 seconds of blinking. Each explosion takes health, and at zero the game
 * stops until R restarts it. The key listener and the Swing timers all run on the Swing event
 * thread, so the fields they share are used from that one thread.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

public class polePanel extends JPanel {

    //car
    private Image carImage;
    private int carX = 600, carY = 450;
    private int carWidth = 450, carHeight = 450;
    private boolean moveLeft = false, moveRight = false; 

    //explosion/respawn
    private Image boomImage;
    private boolean exploding = false;
    private int explosionX = 0, explosionY = 0;
    private int explosionW = 0, explosionH = 0;
    private boolean blinking = false;
    private long blinkStartTime = 0;

    //road lines
    private int dashYOffset = 0; 

    //rock
    private Image rockImage;
    private int rockX = 0, rockY = -50;
    private float rockScale = 0.006f;
    private boolean rockSideLeft = true; 

    //oncoming car
    private Image oncomingCarImage;
    private int oncomingX = 0, oncomingY = -200;
    private float oncomingScale = 0.004f;
    private boolean oncomingLaneLeft = true; 

    //environment/background
    private Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    private Polygon roadShape;      
    private Color roadColor = Color.DARK_GRAY; 
    private Color bgColor = new Color(80, 180, 255); 
    private Timer gameTimer;

    //health/score
    private int health = 100;
    private boolean gameOver = false;
    
    private long startTime = System.currentTimeMillis(); 
    private int score = 0;

    // Constructor
    public polePanel() {
        this.setFocusable(true);
        this.setPreferredSize(screen);
        this.requestFocus();

        carImage = new ImageIcon(this.getClass().getResource("POLE CAR.png")).getImage();
        rockImage = new ImageIcon(this.getClass().getResource("ROCK.png")).getImage();
        oncomingCarImage = new ImageIcon(this.getClass().getResource("ONCOMING CAR.png")).getImage();
        boomImage = new ImageIcon(this.getClass().getResource("BIG BOOM.png")).getImage();

        // Keyboard controls
        this.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // Steering starts only while the game is live and no explosion is showing.
                // Releases below are always honoured, so a key let go during an explosion does not
                // leave the car drifting.
                if (!gameOver && !exploding) {
                    if (e.getKeyChar() == 'a' || e.getKeyCode() == KeyEvent.VK_LEFT) moveLeft = true;
                    if (e.getKeyChar() == 'd' || e.getKeyCode() == KeyEvent.VK_RIGHT) moveRight = true;
                }
                
                if (e.getKeyCode() == KeyEvent.VK_R && gameOver) {
                    restartGame();
                }
            }
            public void keyReleased(KeyEvent e) {
                if (e.getKeyChar() == 'a' || e.getKeyCode() == KeyEvent.VK_LEFT) moveLeft = false;
                if (e.getKeyChar() == 'd' || e.getKeyCode() == KeyEvent.VK_RIGHT) moveRight = false;
            }
            public void keyTyped(KeyEvent e) {}
        });

        // --- Main Game Loop ---
        gameTimer = new Timer(30, new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (!gameOver) {
                    long elapsed = System.currentTimeMillis() - startTime; 
                    // One point per 100 ms of play; for example, 2.5 s elapsed gives a score of
                    // 25.
                    score = (int)(elapsed / 100);

                    if (!exploding){ 
                        // The car moves 20 px per 30 ms tick while a key is held; with both flags
                        // set, the moves cancel.
                        int speed = 20; 
                        if (moveLeft) carX -= speed;
                        if (moveRight) carX += speed;
                    }

                    // While exploding, the rock, the oncoming car and the road dashes all stay
                    // still, since dashYOffset only advances in updateRockMovement. The frame
                    // still repaints.
                    if (!exploding) {
                        updateRockMovement(); 
                        updateOncomingCarMovement();
                        checkCollision();

                    
                        int w = getWidth();
                        // Before the panel is laid out its width is 0, so the off-road test is
                        // skipped instead of firing on that width.
                        if (w > 0) {
                            // The car may run 600 px past either edge before it explodes. On a
                            // 1550 px panel with the 450 px car, the right limit is 1550 - 450 +
                            // 600 = 1700.
                            if (carX < -600 || carX > w - carWidth + 600 ){
                                startExplosion();
                            }
                        }
                    }
                }
                repaint();
            }
        });

        gameTimer.start();

        restartGame();
    } //end constructor

    // --- ROCK MOVEMENT ---
    private void updateRockMovement() {
        int bottomY = getHeight(); 
        
        // The dash offset steps 0, 10, ..., 90 and wraps, so it stays below the 110 px
        // dash-plus-gap period used in paintComponent.
        dashYOffset += 10; 
        int dashGapTotal = 100; 
        if(dashYOffset >= dashGapTotal) dashYOffset = 0;
        
        // From resetRock's y of 200, 3 px and 0.0015 scale per tick reach y 800 after 200 ticks,
        // when the scale is 0.006 + 0.3 = 0.306.
        rockY += 3; 
        rockScale += 0.0015f; 

        int rockW = (int)(rockImage.getWidth(null) * rockScale);
        float growthOffset = rockW * 0.55f; 
        int delta = 120; 
        
        // Road Coordinates
        int lx1=684, ly1=200, lx2=0, ly2=bottomY;     // Left edge
        int rx1=912, ry1=200, rx2=1550, ry2=bottomY; // Right edge

        // t is how far the rock's y lies between the horizon line at y 200 and the panel bottom,
        // clamped to 0..1. It then interpolates each road edge from its horizon x to its bottom x.
        // With a bottom of 800 and rockY 500, t is 0.5, so the left edge is 684 - 342 = 342 and
        // the right edge is 912 + 319 = 1231.
        float tLeft = (float)(rockY - ly1) / (ly2 - ly1);
        float tRight = (float)(rockY - ry1) / (ry2 - ry1);
        tLeft = Math.max(0, Math.min(1, tLeft));
        tRight = Math.max(0, Math.min(1, tRight)); 

        int roadLeftX = (int)(lx1 + tLeft * (lx2 - lx1));
        int roadRightX = (int)(rx1 + tRight * (rx2 - rx1));
        
        // The rock sits off the road, with its road-facing side 120 px plus 55% of its width
        // beyond the edge, so it drifts outward as it grows.
        if (rockSideLeft) {
            // Attach rock to the left: shift based on its growing width and the original offset (delta)
            rockX = (int)(roadLeftX - rockW - delta - growthOffset); 
        } else {
            // Attach rock to the right: shift based on the original offset (delta) and its growing width
            rockX = (int)(roadRightX + delta + growthOffset); 
        }

        if (rockY > bottomY) {
            resetRock();
        }
    } //end updateRockMovement()

    private void resetRock() {
        rockY = 200; 
        rockScale = 0.006f;
        rockSideLeft = Math.random() < 0.5;
    } //end resetRock()

    // --- ONCOMING CAR MOVEMENT ---
    private void updateOncomingCarMovement() {
        int bottomY = getHeight();
        int speed = 7;

        oncomingY += speed;
        // At 7 px per tick from y 200, the car passes a bottom of 800 after 86 ticks, by which
        // point its scale has grown to about 0.35.
        oncomingScale += 0.004f;

        int scaledW = (int)(oncomingCarImage.getWidth(null) * oncomingScale);

        // Road edges
        int lx1=684, ly1=200, lx2=0, ly2=bottomY;
        int rx1=912, ry1=200, rx2=1550, ry2=bottomY;
        float tLeft = (float)(oncomingY - ly1) / (ly2 - ly1);
        float tRight = (float)(oncomingY - ry1) / (ry2 - ry1);
        tLeft = Math.max(0, Math.min(1, tLeft));
        tRight = Math.max(0, Math.min(1, tRight));
        int roadLeftX = (int)(lx1 + tLeft * (lx2 - lx1));
        int roadRightX = (int)(rx1 + tRight * (rx2 - rx1));

        // Lane centers
        int laneCenterLeft = roadLeftX + (roadRightX - roadLeftX)/4;
        int laneCenterRight = roadLeftX + 3*(roadRightX - roadLeftX)/4;
        if (oncomingLaneLeft){
            oncomingX = laneCenterLeft - scaledW/2;
        } else {
            oncomingX = laneCenterRight - scaledW/2;
        }

        if (oncomingY > bottomY){
            resetOncomingCar();
        }
    } //end updateOncomingCarMovement()

    private void resetOncomingCar(){
        oncomingY = 200;
        oncomingScale = 0.004f;
        oncomingLaneLeft = Math.random() < 0.5;
    } //end resetOncomingCar()

    private void checkCollision() {
        // Only the player car's centre point is tested against each obstacle's scaled bounding
        // box, so an overlap that misses the centre is not a hit. At spawn the centre is (825,
        // 675).
        int carCenterX = carX + carWidth / 2;
        int carCenterY = carY + carHeight / 2;

        //rock collision
        int rw = (int)(rockImage.getWidth(null) * rockScale);
        int rh = (int)(rockImage.getHeight(null) * rockScale);

        if (carCenterX > rockX && carCenterX < rockX + rw &&
            carCenterY > rockY && carCenterY < rockY + rh) {
            startExplosion();
            resetRock();
        }

        //oncoming car collision
        int ow = (int)(oncomingCarImage.getWidth(null) * oncomingScale);
        int oh = (int)(oncomingCarImage.getHeight(null) * oncomingScale);

        if (carCenterX > oncomingX && carCenterX < oncomingX + ow &&
            carCenterY > oncomingY && carCenterY < oncomingY + oh) {
            startExplosion();
            resetOncomingCar();
        }
    } //end checkCollision()

    private void startExplosion() {
        // The blast keeps the car's position and size at impact, so later changes to the car
        // fields do not move it.
        exploding = true;
        explosionX = carX;
        explosionY = carY;
        explosionW = carWidth;
        explosionH = carHeight;

        // Compound assignment truncates to int: 100 becomes 66, then 32, then -1, so the third hit
        // ends the game.
        health -= 33.33;
        // On the fatal hit, no respawn timer starts and exploding is cleared, so the car stays
        // drawn under the game-over text.
        if (health <= 0) {
            health = 0;
            gameOver = true;
            exploding = false;
            return; 
        }

        resetRock();
        resetOncomingCar();

        blinking = false; 

        // This is a one-shot timer: it stops itself on its first firing, 1 s after the hit, and
        // then respawns the car.
        Timer t = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Timer) e.getSource()).stop();
                respawnCar();
            }
        });
        t.start();
    } //end startExplosion()

    private void respawnCar() {
        // Clearing exploding lets the game loop resume movement and collisions, and blinking then
        // lasts 1.2 s until the timer below ends it.
        exploding = false;
        blinking = true; 
        blinkStartTime = System.currentTimeMillis();

        carX = 600; 
        carY = 450;

        Timer t = new Timer(1200, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((Timer) e.getSource()).stop();
                blinking = false; 
            }
        });
        t.start();
    } //end respawnCar()

    /**
     * Resets health, score, startTime, car position, both obstacles and the three state flags. It
     * is called from the constructor and on R after game over.
     */
    private void restartGame() {
        health = 100;
        score = 0; 
        startTime = System.currentTimeMillis(); 
        carX = 600;
        carY = 450;
        resetRock();
        resetOncomingCar();
        gameOver = false;
        exploding = false;
        blinking = false;
    } //end restartGame()

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;

        //background
        g2.setColor(bgColor);
        g2.fillRect(0, 0, getWidth(), getHeight());
        
        //grass
        g2.setColor(new Color(34,139,34)); 
        
        int [] leftX = {0,0,684,684};
        int [] leftY = {getHeight(),200,200,getHeight()};
        g2.fillPolygon(leftX,leftY,4);
        
        int [] rightX = {912,912,1550,1550};
        int [] rightY = {getHeight(),200,200,getHeight()};
        g2.fillPolygon(rightX,rightY,4);
        
        //road
        int [] xCoords = new int[4];
        xCoords[0] = 0;
        xCoords[1] = 684; 
        xCoords[2] = 912; 
        xCoords[3] = 1550;    

        int [] yCoords = {getHeight(),200,200,getHeight()};

        roadShape = new Polygon(xCoords,yCoords,4);
        g2.setColor(roadColor);
        g2.fill(roadShape);

        //dashed line
        g2.setColor(Color.WHITE); // Color for the lines
		int dashLength = 30; // Height of each dash
		int dashGap = 80; // Constant space between dashes (in pixels)
		int baseDashWidth = 20; // Base width for the perspective effect
		
		// Dashes repeat every 110 px (a 30 px dash and an 80 px gap) from startY, shifted by
		// dashYOffset so the line scrolls. Scale grows from 1 at the top to 2.25 at the bottom; on
		// an 800 px panel, a dash at y 400 gets scale 1.625, making it 48 px long and 32 px wide.
		int fixedCenterX = 800;
		// Start approximately halfway down the screen
		int startY = getHeight() / 2 - 200;
		
		// Loop through the road height with constant spacing between dashes
		for (int y = startY + (dashYOffset % (dashLength + dashGap)); y < getHeight(); y += dashLength + dashGap) {
			
			// Calculate scale factor based on the dash's Y position for perspective
			// (dashes lower on the screen are drawn larger)
			float scale = 1.0f + (float)y / getHeight() * 1.25f; // Adjust 1.25f for perspective intensity
			
			int actualLength = (int)(dashLength * scale); // Scale the length for perspective
			int actualWidth = (int)(baseDashWidth * scale); // Scale the width for perspective
			
			// Draw the vertical dash, adjusting X based on the scaled width to keep it centered
			g2.fillRect(fixedCenterX - actualWidth / 2, y, actualWidth, actualLength);
		}
        
        //rock
        int rockW = (int)(rockImage.getWidth(null) * rockScale);
        int rockH = (int)(rockImage.getHeight(null) * rockScale);
        g2.drawImage(rockImage, rockX, rockY, rockW, rockH, this);

        //oncoming car
        int ocW = (int)(oncomingCarImage.getWidth(null) * oncomingScale);
        int ocH = (int)(oncomingCarImage.getHeight(null) * oncomingScale);
        g2.drawImage(oncomingCarImage, oncomingX, oncomingY, ocW, ocH, this);

        //car or explosion
        if (exploding) {
            g2.drawImage(boomImage, explosionX, explosionY, explosionW, explosionH, this);
        } else {
            // While blinking, the car shows only in even-numbered 100 ms windows, so each repaint
            // checks the clock and the car flashes about five times a second.
            if (!blinking || (System.currentTimeMillis()/100)%2 == 0) {
				g2.drawImage(carImage, carX, carY, carWidth, carHeight, this);
            }
        }
        
        //health bar
        
        //background of bars
        g2.setColor(Color.BLACK);
        g2.fillRect(50, 50, 300, 30); 

		//red health bar
		g2.setColor(Color.RED);
		// Health from 0 to 100 maps to 0 to 300 px, filling the black backing at full health.
		g2.fillRect(50, 50, health * 3, 30); 
		
		//health text 
		g2.setColor(Color.WHITE);
		g2.drawString("HEALTH: " + health, 60, 72);
		
		//score
		g2.setFont(new Font("Arial", Font.BOLD, 30));
		g2.setColor(Color.WHITE);
		g2.drawString("Score: " + score, 50, 120);
        
        //game over
        if (gameOver) {
            g2.setColor(Color.RED);
            
            g2.setFont(new Font("Arial", Font.BOLD, 90));
            g2.drawString("GAME OVER", 480, 400);
            
            g2.setFont(new Font("Arial", Font.BOLD, 40));
            g2.drawString("Press R to Restart", 570, 470);
        }
        
    } //end paintComponent()

} //end polePanel class
