/*
 * Runs a shooting game on a canvas 176 pixels wide. The player slides a cupid along the bottom and
 * fires an arrow straight up to clear drifting hearts before a per-level countdown runs out.
 * Birds, balloons and planes stop shots, and a randomly timed flying event can end the level, add
 * time or rebuild the hearts. run() loops over phase values, steps each kind of mover on its own
 * millisecond timer and redraws through setScreen, which sets the screen code that paint switches
 * on. Key handlers set movement flags and change phase, and they wake a run() loop that is parked
 * in the Monitor on pause and level-end screens. startLevel and buildLayout refill the blocks and
 * items vectors for each level, cycling through 18 layouts and changing the background every three
 * levels.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * keyPressed writes the same fields that run() reads on every pass, such as phase, level and the
 * held-key flags. The Monitor signal and wait pair is the only handoff between the two shown here.
 */
public class GameCanvas extends FullCanvas implements Runnable, Fonts {
  /**
   * Supplies the sonoro sound setting and the Display used to switch back to the menu.
   */
  private VGMIDlet midlet;
  /**
   * Screen shown when the left soft key leaves play.
   */
  private MenuCanvas menu;
  /**
   * Screen code read by paint: 1 is the play field, 2 and 3 are the two level-end reveal views, 4
   * is the level intro, 5 is pause, 6 is game over and 7 shows the remaining lives.
   */
  private int screen;
  private int birdFrame;                                  // Fotogramma dell'animazione degli uccelli (0 o 1)
  /**
   * Horizontal centre of the cupid, where paint anchors its frame; movePaddle keeps it within
   * 0..176, and every level starts it at 88.
   */
  private int paddleX;
  /**
   * True while the arrow is in flight; only then does run() step it and test for hits, and only
   * then is it drawn.
   */
  private boolean ballLaunched;
  /**
   * Horizontal centre of the arrow, since paint anchors it with HCENTER; at rest it sits at
   * paddleX - 4.
   */
  private int ballX;
  /**
   * Top edge of the arrow, since paint anchors it with TOP; it starts at 156 and drops by 4 on
   * each ball tick.
   */
  private int ballY;
  /**
   * How far above the top edge, in pixels, the arrow may climb before moveBall counts it as a
   * miss; set once to 16.
   */
  private int fallLimit;
  /**
   * Time of the last ball step; firing resets it, so the first step comes 20 ms after the key
   * press.
   */
  private long lastTick;
  /**
   * Timestamp taken once per loop pass so every mover compares against the same instant;
   * startLevel also sets it because buildLayout stamps new sprites with it.
   */
  private long now;

  private Vector blocks;                                  // Vector contenente gli oggetti 'blocco'
  private int imageIndex;                                 // Indice dell'immagine di sfondo della partita
  private int level;                                      // Livello
  public boolean rightHeld = false;                       // True se è premuto il tasto 6 o la freccia destra (sposta verso destra)
  public boolean leftHeld = false;                        // True se è premuto il tasto 4 o la freccia sinistra (sposta verso sinistra)
  private long lastSecond;                                // Tempo dell'ultimo decremento del tempo
  /**
   * Seconds the level started with, plus any time bonuses; the level-end score subtracts countdown
   * from it.
   */
  private int startCountdown;                             // Tempo iniziale
  private int countdown;                                  // Secondi che mancano al termine del livello
  private int score;                                      // Punteggio
  private int lives;                                      // Numero di vite
  private boolean invulnerable;                           // Presenza della protezione temporanea
  private long hitTime;                                   // Tempo dell'inizio della protezione temporanea o lampeggio delle ali
  private int blinkFrame;                                 // Animazione lampeggio ali cupido
  /**
   * Values used: 0 playing, 2 level cleared, 3 paused, 4 left to the menu or game over (ends run),
   * 5 time ran out.
   */
  private int phase;                                      // Stato del gioco
  private boolean hasItems;                               // Presenza di oggetti ostacolo nel livello
  private Vector items;                                   // Vector contenente i vari tipi di oggetto
  private long lastMove;                                  // Ultimo tempo in cui è avvenuto il movimento
  /**
   * Holds run() on the pause and level-end screens until a soft key calls signal().
   */
  private Monitor monitor;                                // Oggetto usato per la sincronizzazione
  private long lastSpriteMove;                            // Ultimo tempo in cui è avvenuto un movimento
  private long nextEventTime;                             // Tempo in cui si ha la prossima comparsa di un evento
  /**
   * -1 means no event is on screen; buildLayout also reads this field and keeps the current time
   * budget while it is 2.
   */
  private int eventType;                                  // Tipo di evento: 0 = completa il livello, 1 = bonus tempo, 2 = ricarica il livello
  private int eventDirection;                             // 1 = da sinistra verso destra, 2 = da destra verso sinistra
  /**
   * Left edge of the event image; spawning at -27 or 176 places it just off-screen, and its
   * 27-pixel hit span starts here.
   */
  private int eventX;                                     // Posizione X dell'evento
  /**
   * Lets a repeat of the same sound reuse the prefetched player instead of building a new one.
   */
  private int currentSound;                               // Audio corrente (0 = nessuna traccia)
  /**
   * Kept across levels and reloaded only after startLevel sets it to null, so three levels in a
   * row share one image.
   */
  private Image background;                               // Immagine di sfondo della partita
  public Player player;                                   // Player audio per le tracce sonore
  /**
   * Shared by randomInt and randomDelay.
   */
  private Random random;

  /**
   * Creates empty containers and loads no layout or image, so the vectors stay empty until newGame
   * or startLevel fills them.
   */
  public GameCanvas(VGMIDlet midlet, MenuCanvas menu) {
    this.midlet = midlet;
    this.menu = menu;
    random = new Random();
    blocks = new Vector();
    items = new Vector();
    fallLimit = 16;
    monitor = new Monitor();
    background = null;
    currentSound = 0;
    // randomInt(1, 6) yields 1..6, the range startLevel wraps imageIndex within.
    imageIndex = randomInt(1, 6);
  }

  /**
   * Si occupa della gestione dei tasti, e quindi della logica di gioco.
   *
   * @param keyCode int
   */
  public final void keyPressed(int keyCode) {
    // Runs on the event thread and only changes flags and phase; all movement is left to run().
    switch (keyCode) {
      case -6: { // tasto soft sinistro
        // run() waits in waitForSignal only in phases 2 and 3, so the signal wakes it, and it then
        // finds phase 4 and leaves its outer loop.
        if (phase == 2 || phase == 3) {
          monitor.signal();
        }
        // Phase 4 ends both loops of run(); in phase 5, run() checks for it after its 1.5 s sleep
        // before restarting the level.
        phase = 4;
        Display.getDisplay(midlet).setCurrent(menu);
        break;
      }
      case -7: { // tasto soft destro
        switch (phase) {
          // Pauses play: the inner loop of run() exits on its next pass and shows the pause
          // screen.
          case 0: {
            phase = 3;
            break;
          }
          // From the level-end screen, this advances the level here on the key thread. There is no
          // break, so it falls through to case 3, and that signal releases run(). Because phase is
          // now 0 rather than 3, run() shows the intro for the new level.
          case 2: {
            level++;
            startLevel();
            screen = 1;
            phase = 0;
          }
          // Resumes from pause: phase stays 3, so once woken, run() sets it to 0 itself and skips
          // the level intro.
          case 3: {
            monitor.signal();
            break;
          }
        }
        break;
      }
      // These keys only set a flag; run() moves the cupid 3 pixels every 20 ms while it stays set.
      case -4: // freccia destra
      case KEY_NUM6: {
        rightHeld = true;
        break;
      }
      case -3: // freccia sinistra
      case KEY_NUM4: {
        leftHeld = true;
        break;
      }
      case -5: // tasto centrale
      // Fire key. The arrow is lined up with the cupid only when it is idle and not invulnerable;
      // firing during invulnerability launches it from the x it received at its last reset. Firing
      // while it already flies keeps its position.
      case KEY_NUM5: {
        if (!invulnerable && !ballLaunched) {
          ballX = paddleX - 4;
        }
        // Frame 0 starts the cupid animation; while invulnerable, run() counts it back up to 5.
        blinkFrame = 0;
        ballLaunched = true;
        // Restarts the ball clock so the first step waits a full 20 ms.
        lastTick = System.currentTimeMillis();
        break;
      }
    }
  }

  /**
   * Gestisce il rilascio dei tasti. In questo caso j2me non distingue il tasto rilasciato, per cui presenta lo stesso
   * comportamento per qualsiasi tasto rilasciato.
   *
   * @param keyCode int
   */
  public final void keyReleased(int keyCode) {
    // Any release stops both directions: holding right, pressing left and then letting go of left
    // stops the cupid even though right is still held.
    leftHeld = rightHeld = false;
  }

  /**
   * Inizializza alcune variabili per un nuovo gioco.
   */
  public final void newGame() {
    // Level 0 selects layout 0 in buildLayout, which has a 25-second countdown.
    level = 0;
    lives = 3;
    score = 0;
    startLevel();
  }

  /**
   * Operazioni di setup relativi all'inizio di un livello, come ad esempio reset delle variabili.
   */
  private void startLevel() {
    // Must come before buildLayout, which timestamps every new sprite with now.
    now = System.currentTimeMillis();
    phase = 0;
    // Cleared here because buildLayout sets it only for layouts that add obstacles; layouts that
    // return early leave it false.
    hasItems = false;
    // Resetting to -1 before buildLayout makes its eventType != 2 guards pass, so the countdown is
    // recomputed for a fresh level.
    eventType = -1;
    buildLayout();
    countdown = startCountdown;
    // Centres the cupid at 88 and parks the arrow four pixels left of it, at 84, with its top at
    // 156.
    ballX = (paddleX = 88) - 4;
    ballY = 156;
    ballLaunched = false;
    invulnerable = false;
    // Frame 5 is the one shown before the first shot and after the blink ends.
    blinkFrame = 5;
    birdFrame = 0;
    // randomDelay(20, 30) returns 20000..30000, so the first event comes 20 to 30 seconds into the
    // level.
    nextEventTime = now + randomDelay(20, 30);
    try {
      // Levels 3, 6, 9 and so on advance the background, wrapping from 6 back to 1. startLevel
      // also runs when a life is lost, so retrying one of those levels advances it again.
      if (level != 0 && level % 3 == 0) {
        // The old image is dropped and a collection requested so its memory can be reclaimed
        // before the next one is decoded.
        background = null;
        System.gc();
        imageIndex++;
        if (imageIndex > 6) {
          imageIndex = 1;
        }
      }
      // True on the first level and after the reset above; otherwise the previous image is kept.
      if (background == null) {
        background = Image.createImage("/img/sfondi/img" + imageIndex + ".jpg");
      }
    }
    catch (Exception e) {
      // A failed load leaves background null and the level still starts.
      return;
    }
  }

  /**
   * Carica il livello corrente creando blocchi e oggetti.
   * Tipi di oggetto: 1 = uccello, 2 = palloncino, 3 = aereo.
   * Direzione degli oggetti: 0 = fermo, 1 = verso destra, 2 = verso sinistra.
   */
  // il tempo si riduce del 25% ogni 18 livelli
  private void buildLayout() {
    // Both vectors are cleared and rebuilt for level % 18, so the layouts repeat every 18 levels.
    // Each case sets startCountdown unless a reload event (eventType 2) is running, in which case
    // the current budget is kept.
    blocks.removeAllElements();
    items.removeAllElements();
    // Each base time loses a quarter for every completed 18-level cycle, with integer division.
    // Base 40 at level 20 gives 40 - 40*1/4 = 30, and at level 38 gives 40 - 80/4 = 20. Base 25 at
    // level 18 gives 25 - 25/4 = 25 - 6 = 19.
    switch (level % 18) {
      // Cases that return skip the hasItems = true at the end, so these layouts contain hearts
      // only.
      case 0: { // liv: 0
        if (eventType != 2) {
          startCountdown = 25;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        // moveBlocks bounces each heart between its minX and maxX fields, 2 pixels per step; its
        // delay field sets the step period in milliseconds, so a larger value means a slower
        // heart.
        blocks.addElement(new MovingSprite(88, 14, 1, 44, 44 + 88, 50, now));
        blocks.addElement(new MovingSprite(60, 14, 1, 16, 16 + 88, 50, now));
        blocks.addElement(new MovingSprite(116, 14, 1, 72, 72 + 88, 50, now));
        return;
      }
      case 3: { // liv: 3
        if (eventType != 2) {
          startCountdown = 30;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(88, 14, 1, 8, 168, 90, now));
        blocks.addElement(new MovingSprite(88, 38, 1, 8, 168, 70, now));
        blocks.addElement(new MovingSprite(88, 62, 1, 8, 168, 50, now));
        blocks.addElement(new MovingSprite(88, 86, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(88, 110, 1, 8, 168, 10, now));
        return;
      }
      case 1: { // liv: 1
        if (eventType != 2) {
          startCountdown = 30;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        // Two staggered rows of four hearts: x 8, 36, 64 and 92 at y 14, and x 28, 56, 84 and 112
        // at y 42.
        for (int i = 0; i < (4 * 28); i += 28) {
          blocks.addElement(new MovingSprite(8 + i, 14, 1, 8, 160 + 8, 50, now));
        }
        for (int i = 0; i < (4 * 28); i += 28) {
          blocks.addElement(new MovingSprite(28 + i, 42, 1, 8, 160 + 8, 50, now));
        }
        return;
      }
      case 5: { // liv: 5
        if (eventType != 2) {
          startCountdown = 25;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(44, 14, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(132, 14, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(66, 34, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(110, 34, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(88, 54, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(66, 74, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(110, 74, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(44, 94, 1, 8, 160 + 8, 40, now));
        blocks.addElement(new MovingSprite(132, 94, 1, 8, 160 + 8, 40, now));
        return;
      }
      case 2: { // liv: 2
        if (eventType != 2) {
          startCountdown = 35;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(40, 14, 1, -4, 84, 30, now));
        blocks.addElement(new MovingSprite(136, 14, 1, 92, 180, 30, now));
        blocks.addElement(new MovingSprite(66, 22, 1, 22, 110, 30, now));
        blocks.addElement(new MovingSprite(110, 22, 1, 66, 154, 30, now));
        blocks.addElement(new MovingSprite(88, 30, 1, 44, 132, 30, now));
        items.addElement(new MovingObject(1, (0 - ImageLoader.birdImages[0].getWidth()),
                                          80, ImageLoader.birdImages[0].getWidth(),
                                          ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        // Uses break rather than return, so layouts with obstacles reach the hasItems = true at
        // the end.
        break;
      }
      case 7: { // liv: 7
        if (eventType != 2) {
          startCountdown = 35;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(88, 14, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(20, 14, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(156, 14, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(78, 35, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(98, 35, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(28, 35, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(148, 35, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(66, 56, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(110, 56, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(44, 56, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(132, 56, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(52, 77, 1, 10, 166, 30, now));
        blocks.addElement(new MovingSprite(124, 77, 1, 10, 166, 30, now));

        items.addElement(new MovingObject(1, 44 - ImageLoader.birdImages[0].getWidth() / 2, 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        items.addElement(new MovingObject(1, 132 - ImageLoader.birdImages[0].getWidth() / 2, 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        break;
      }
      case 6: { // liv: 6
        if (eventType != 2) {
          startCountdown = 40;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(88, 14, 1, 66, 110, 80, now));
        blocks.addElement(new MovingSprite(60, 14, 1, 38, 82, 80, now));
        blocks.addElement(new MovingSprite(116, 14, 1, 94, 138, 80, now));
        blocks.addElement(new MovingSprite(32, 14, 1, 10, 54, 80, now));
        blocks.addElement(new MovingSprite(144, 14, 1, 122, 166, 80, now));
        blocks.addElement(new MovingSprite(88, 42, 1, 44, 132, 50, now));
        blocks.addElement(new MovingSprite(60, 42, 1, 16, 104, 50, now));
        blocks.addElement(new MovingSprite(116, 42, 1, 72, 160, 50, now));
        blocks.addElement(new MovingSprite(88, 70, 1, 30, 146, 30, now));

        // Balloons are built as stationary objects (direction 0), which moveItems skips, so they
        // stay fixed and only block the arrow.
        items.addElement(new MovingObject(2, 44, 104, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(2, 132, 104, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        break;
      }
      case 9: { // liv: 9
        if (eventType != 2) {
          startCountdown = 40;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(38, 14, 1, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(138, 14, 2, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(60, 34, 1, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(116, 34, 2, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(88, 54, 1, 8, 168, 40, now));
        // Two hearts start on the same spot with opposite directions, so they split apart and
        // later cross back over each other.
        blocks.addElement(new MovingSprite(88, 54, 2, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(60, 74, 1, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(116, 74, 2, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(38, 94, 1, 8, 168, 40, now));
        blocks.addElement(new MovingSprite(138, 94, 2, 8, 168, 40, now));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 54, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 20, now));
        items.addElement(new MovingObject(1, (88 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        items.addElement(new MovingObject(1, (22 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        items.addElement(new MovingObject(1, (154 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        break;
      }
      case 11: { // liv: 11
        if (eventType != 2) {
          startCountdown = 40;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(8, 14, 1, 8, 160 + 8, 10, now)); //r1
        blocks.addElement(new MovingSprite(8, 37, 1, 8, 160 + 8, 30, now));
        blocks.addElement(new MovingSprite(30, 37, 1, 8, 160 + 8, 30, now)); //r2
        blocks.addElement(new MovingSprite(8, 60, 1, 8, 160 + 8, 50, now));
        blocks.addElement(new MovingSprite(30, 60, 1, 8, 160 + 8, 50, now));
        blocks.addElement(new MovingSprite(52, 60, 1, 8, 160 + 8, 50, now)); //r3
        blocks.addElement(new MovingSprite(8, 83, 1, 8, 160 + 8, 70, now));
        blocks.addElement(new MovingSprite(30, 83, 1, 8, 160 + 8, 70, now));
        blocks.addElement(new MovingSprite(52, 83, 1, 8, 160 + 8, 70, now));
        blocks.addElement(new MovingSprite(74, 83, 1, 8, 160 + 8, 70, now)); //r4
        blocks.addElement(new MovingSprite(8, 106, 1, 8, 160 + 8, 90, now));
        blocks.addElement(new MovingSprite(30, 106, 1, 8, 160 + 8, 90, now));
        blocks.addElement(new MovingSprite(52, 106, 1, 8, 160 + 8, 90, now));
        blocks.addElement(new MovingSprite(74, 106, 1, 8, 160 + 8, 90, now));
        blocks.addElement(new MovingSprite(96, 106, 1, 8, 160 + 8, 90, now)); //r5
        items.addElement(new MovingObject(1, 34, 14, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 10, now));
        items.addElement(new MovingObject(1, 56, 37, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 30, now));
        items.addElement(new MovingObject(1, 78, 60, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 50, now));
        items.addElement(new MovingObject(1, 100, 83, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 70, now));
        items.addElement(new MovingObject(1, 122, 106, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 90, now));
        break;
      }
      case 10: { // liv: 10
        if (eventType != 2) {
          startCountdown = 40;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(68, 14, 1, 68 - 22, 68 + 22, 50, now));
        blocks.addElement(new MovingSprite(108, 14, 1, 108 - 22, 108 + 22, 50, now));
        blocks.addElement(new MovingSprite(28, 14, 1, 28 - 22, 28 + 22, 50, now));
        blocks.addElement(new MovingSprite(148, 14, 1, 148 - 22, 148 + 22, 50, now));
        blocks.addElement(new MovingSprite(88, 36, 2, 88 - 22, 88 + 22, 50, now));
        blocks.addElement(new MovingSprite(48, 36, 2, 48 - 22, 48 + 22, 50, now));
        blocks.addElement(new MovingSprite(128, 36, 2, 128 - 22, 128 + 22, 50, now));
        blocks.addElement(new MovingSprite(68, 58, 1, 68 - 22, 68 + 22, 50, now));
        blocks.addElement(new MovingSprite(108, 58, 1, 108 - 22, 108 + 22, 50, now));
        blocks.addElement(new MovingSprite(28, 58, 1, 28 - 22, 28 + 22, 50, now));
        blocks.addElement(new MovingSprite(148, 58, 1, 148 - 22, 148 + 22, 50, now));
        blocks.addElement(new MovingSprite(88, 80, 2, 88 - 22, 88 + 22, 50, now));
        blocks.addElement(new MovingSprite(48, 80, 2, 48 - 22, 48 + 22, 50, now));
        blocks.addElement(new MovingSprite(128, 80, 2, 128 - 22, 128 + 22, 50, now));
        items.addElement(new MovingObject(2, 0, 104, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(2, 176, 104, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 104, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 60, now));
        break;
      }
      case 13: { // liv: 13
        if (eventType != 2) {
          startCountdown = 45;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(88, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(44, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(132, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(66, 35, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(110, 35, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(20, 35, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(156, 35, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(88, 56, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(44, 56, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(132, 56, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(66, 77, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(110, 77, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(20, 77, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(156, 77, 1, 8, 168, 30, now));

        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 100, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 10, now));
        items.addElement(new MovingObject(1, (44 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        items.addElement(new MovingObject(1, (132 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 60, now));
        break;
      }
      case 15: { // liv: 15
        if (eventType != 2) {
          startCountdown = 40;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(52, 14, 1, 52, 52 + 22, 30, now));
        blocks.addElement(new MovingSprite(124, 14, 1, 124 - 22, 124, 30, now));
        blocks.addElement(new MovingSprite(66, 34, 1, 66, 66 + 22, 30, now));
        blocks.addElement(new MovingSprite(110, 34, 1, 110 - 22, 110, 30, now));
        blocks.addElement(new MovingSprite(44, 34, 1, 44, 44 + 22, 30, now));
        blocks.addElement(new MovingSprite(132, 34, 1, 132 - 22, 132, 30, now));
        blocks.addElement(new MovingSprite(78, 54, 1, 78, 78 + 22, 30, now));
        blocks.addElement(new MovingSprite(98, 54, 1, 98 - 22, 98, 30, now));
        blocks.addElement(new MovingSprite(28, 54, 1, 28, 28 + 22, 30, now));
        blocks.addElement(new MovingSprite(148, 54, 1, 148 - 22, 148, 30, now));
        blocks.addElement(new MovingSprite(66, 74, 1, 66, 66 + 22, 30, now));
        blocks.addElement(new MovingSprite(110, 74, 1, 110 - 22, 110, 30, now));
        blocks.addElement(new MovingSprite(44, 74, 1, 44, 44 + 22, 30, now));
        blocks.addElement(new MovingSprite(132, 74, 1, 132 - 22, 132, 30, now));
        blocks.addElement(new MovingSprite(52, 94, 1, 52, 52 + 22, 30, now));
        blocks.addElement(new MovingSprite(124, 94, 1, 124 - 22, 124, 30, now));

        items.addElement(new MovingObject(1, (88 - ImageLoader.birdImages[0].getWidth() / 2), 40, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 40, now));
        items.addElement(new MovingObject(1, (22 - ImageLoader.birdImages[0].getWidth() / 2), 40, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 40, now));
        items.addElement(new MovingObject(1, (154 - ImageLoader.birdImages[0].getWidth() / 2), 40, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 40, now));
        items.addElement(new MovingObject(1, (88 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 20, now));
        items.addElement(new MovingObject(1, (22 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 20, now));
        items.addElement(new MovingObject(1, (154 - ImageLoader.birdImages[0].getWidth() / 2), 120, ImageLoader.birdImages[0].getWidth(), ImageLoader.birdImages[0].getHeight(), 1, 20, now));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 80, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 10, now));
        break;
      }
      case 12: { // liv: 12
        if (eventType != 2) {
          startCountdown = 30;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(8, 14, 1, 8, 8 + 88, 40, now));
        blocks.addElement(new MovingSprite(168, 14, 2, 80, 168, 40, now));
        blocks.addElement(new MovingSprite(28, 37, 1, 28, 28 + 88, 40, now));
        blocks.addElement(new MovingSprite(148, 37, 2, 60, 148, 40, now));
        blocks.addElement(new MovingSprite(48, 60, 1, 48, 48 + 88, 40, now));
        blocks.addElement(new MovingSprite(128, 60, 2, 40, 128, 40, now));
        blocks.addElement(new MovingSprite(28, 83, 1, 28, 28 + 88, 40, now));
        blocks.addElement(new MovingSprite(148, 83, 2, 60, 148, 40, now));
        blocks.addElement(new MovingSprite(8, 106, 1, 8, 8 + 88, 40, now));
        blocks.addElement(new MovingSprite(168, 106, 2, 80, 168, 40, now));

        items.addElement(new MovingObject(3, ImageLoader.airplaneImage.getWidth() / 2, 120, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 30, now));
        items.addElement(new MovingObject(3, 176 - ImageLoader.airplaneImage.getWidth() / 2, 120, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 30, now));
        break;
      }
      case 14: { // liv: 14
        if (eventType != 2) {
          startCountdown = 45;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(88, 14, 1, 0, 160 + 16, 20, now));
        blocks.addElement(new MovingSprite(88, 38, 1, 0, 160 + 16, 20, now));
        blocks.addElement(new MovingSprite(88, 62, 1, 0, 160 + 16, 20, now));
        blocks.addElement(new MovingSprite(66, 62, 1, -22, 154, 20, now));
        blocks.addElement(new MovingSprite(110, 62, 1, 22, 198, 20, now));
        blocks.addElement(new MovingSprite(40, 62, 1, -48, 128, 20, now));
        blocks.addElement(new MovingSprite(136, 62, 1, 48, 224, 20, now));
        blocks.addElement(new MovingSprite(88, 86, 1, 0, 88 + 88, 20, now));
        blocks.addElement(new MovingSprite(88, 110, 1, 0, 88 + 88, 20, now));

        items.addElement(new MovingObject(2, 88, 62, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 120, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 10, now));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 20, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 40, now));
        break;
      }
      case 17: { // liv: 17
        if (eventType != 2) {
          startCountdown = 50;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        // Four rows of five hearts 22 pixels apart around x 88 (44, 66, 88, 110, 132), each
        // swinging 22 pixels either side of its start, at y 14, 35, 56 and 77.
        int bX = 88, bY = 14; // posizione iniziale x y
        blocks.addElement(new MovingSprite(bX, bY, 1, (bX - 22), (bX + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 22), bY, 1, (bX - 22 - 22), (bX + 22 - 22), 30, now));
        blocks.addElement(new MovingSprite((bX + 22), bY, 1, (bX - 22 + 22), (bX + 22 + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 44), bY, 1, (bX - 22 - 44), (bX + 22 - 44), 30, now));
        blocks.addElement(new MovingSprite((bX + 44), bY, 1, (bX - 22 + 44), (bX + 22 + 44), 30, now));
        bY = 35;
        blocks.addElement(new MovingSprite(bX, bY, 1, (bX - 22), (bX + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 22), bY, 1, (bX - 22 - 22), (bX + 22 - 22), 30, now));
        blocks.addElement(new MovingSprite((bX + 22), bY, 1, (bX - 22 + 22), (bX + 22 + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 44), bY, 1, (bX - 22 - 44), (bX + 22 - 44), 30, now));
        blocks.addElement(new MovingSprite((bX + 44), bY, 1, (bX - 22 + 44), (bX + 22 + 44), 30, now));
        bY = 56;
        blocks.addElement(new MovingSprite(bX, bY, 1, (bX - 22), (bX + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 22), bY, 1, (bX - 22 - 22), (bX + 22 - 22), 30, now));
        blocks.addElement(new MovingSprite((bX + 22), bY, 1, (bX - 22 + 22), (bX + 22 + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 44), bY, 1, (bX - 22 - 44), (bX + 22 - 44), 30, now));
        blocks.addElement(new MovingSprite((bX + 44), bY, 1, (bX - 22 + 44), (bX + 22 + 44), 30, now));
        bY = 77;
        blocks.addElement(new MovingSprite(bX, bY, 1, (bX - 22), (bX + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 22), bY, 1, (bX - 22 - 22), (bX + 22 - 22), 30, now));
        blocks.addElement(new MovingSprite((bX + 22), bY, 1, (bX - 22 + 22), (bX + 22 + 22), 30, now));
        blocks.addElement(new MovingSprite((bX - 44), bY, 1, (bX - 22 - 44), (bX + 22 - 44), 30, now));
        blocks.addElement(new MovingSprite((bX + 44), bY, 1, (bX - 22 + 44), (bX + 22 + 44), 30, now));

        items.addElement(new MovingObject(3, 0, 120, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 20, now));
        items.addElement(new MovingObject(3, 88, 120, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 20, now));
        items.addElement(new MovingObject(3, 176, 120, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 20, now));
        break;
      }
      case 4: { // liv: 4
        if (eventType != 2) {
          startCountdown = 35;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(16, 14, 1, 16, 74, 50, now));
        blocks.addElement(new MovingSprite(40, 14, 1, 40, 98, 50, now));
        blocks.addElement(new MovingSprite(64, 14, 1, 64, 122, 50, now));
        blocks.addElement(new MovingSprite(88, 14, 1, 88, 146, 50, now));
        blocks.addElement(new MovingSprite(160, 42, 2, 102, 160, 50, now));
        blocks.addElement(new MovingSprite(136, 42, 2, 78, 136, 50, now));
        blocks.addElement(new MovingSprite(112, 42, 2, 54, 112, 50, now));
        blocks.addElement(new MovingSprite(88, 42, 2, 30, 88, 50, now));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 80, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 30, now));
        break;
      }
      case 8: { // liv: 8
        if (eventType != 2) {
          startCountdown = 40;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(88, 14, 1, 71, 105, 60, now));
        blocks.addElement(new MovingSprite(66, 20, 1, 49, 83, 60, now));
        blocks.addElement(new MovingSprite(110, 20, 1, 93, 127, 60, now));
        blocks.addElement(new MovingSprite(44, 26, 1, 27, 61, 60, now));
        blocks.addElement(new MovingSprite(132, 26, 1, 115, 149, 60, now));
        blocks.addElement(new MovingSprite(20, 32, 1, 3, 37, 60, now));
        blocks.addElement(new MovingSprite(156, 32, 1, 139, 173, 60, now));
        blocks.addElement(new MovingSprite(44, 38, 1, 27, 61, 60, now));
        blocks.addElement(new MovingSprite(132, 38, 1, 115, 149, 60, now));
        blocks.addElement(new MovingSprite(66, 44, 1, 49, 83, 60, now));
        blocks.addElement(new MovingSprite(110, 44, 1, 93, 127, 60, now));
        blocks.addElement(new MovingSprite(88, 50, 1, 71, 105, 60, now));
        items.addElement(new MovingObject(2, 88, 32, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 120, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 20, now));
        break;
      }
      case 16: { // liv: 16
        if (eventType != 2) {
          startCountdown = 40;
          startCountdown -= (startCountdown * (level / 18)) / 4;
        }
        blocks.addElement(new MovingSprite(88, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(66, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(110, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(44, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(132, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(20, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(156, 14, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(28, 35, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(148, 35, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(44, 56, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(132, 56, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(50, 77, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(126, 77, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(66, 98, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(110, 98, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(80, 119, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(96, 119, 1, 8, 168, 30, now));
        blocks.addElement(new MovingSprite(88, 140, 1, 8, 168, 30, now));
        items.addElement(new MovingObject(2, 88, 56, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(2, 0, 104, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(2, 176, 104, ImageLoader.balloonImage.getWidth(), ImageLoader.balloonImage.getHeight(), 0, 0, 0L));
        items.addElement(new MovingObject(3, 176 + ImageLoader.airplaneImage.getWidth() / 2, 104, ImageLoader.airplaneImage.getWidth(), ImageLoader.airplaneImage.getHeight(), 2, 20, now));
        break;
      }
      default: {
        return;
      }
    }
    // Reached only through a break, that is, by layouts that added items; it turns on item
    // movement, item hit tests and item drawing.
    hasItems = true;
  }

  /**
   * Muove i blocchi.
   */
  private void moveBlocks() {
    // Each heart runs on its own clock: once delay ms have passed since its timestamp, it takes
    // one 2-pixel step.
    for (int i = 0; i < blocks.size(); i++) {
      MovingSprite mc = (MovingSprite) blocks.elementAt(i);
      if ( (now - mc.timestamp) >= mc.delay) {
        mc.timestamp = now;
        // Reaching a limit spends the step on turning around, so a heart pauses one period at each
        // end. The test is strict and the step is 2, so a heart one pixel short of maxX moves to
        // maxX + 1 before it turns.
        if (mc.direction == 1) {
          if (mc.x < mc.maxX) {
            mc.moveX(2);
          }
          else {
			mc.direction = 2;
          }
        }
        else {
          if (mc.x > mc.minX) {
            mc.moveX( -2);
          }
          else {
			mc.direction = 1;
          }
        }
      }
    }
  }

  /**
   * Muove gli oggetti che non siano blocchi.
   */
  private void moveItems() {
    // Only the first bird due in a pass flips birdFrame, so all birds share one wing frame.
    // Without this, two birds due in the same pass would flip it twice and leave it unchanged.
    boolean moveBird = false;
    for (int i = 0; i < items.size(); i++) {
      MovingObject mo = (MovingObject) items.elementAt(i);
      // Direction 0 (the balloons) never moves.
      if (mo.direction != 0) {
        if ( (now - mo.timestamp) >= mo.delay) {
          if (mo.type == 1 && !moveBird) {
            birdFrame = birdFrame == 1 ? 0 : 1;
            moveBird = true;
          }
          mo.timestamp = now;
          if (mo.direction == 1) {
            // Rightward objects move 3 pixels per step until the centre passes 176 + width/2,
            // fully off the right edge, and then reappear at -width/2, fully off the left edge.
            // For an object 20 pixels wide that is 186 and -10; leftward objects mirror this.
            if (mo.x < (176 + mo.width / 2)) {
              mo.moveX(3);
            }
            else {
              mo.x = -mo.width / 2;
            }
          }
          else {
            if (mo.x > (0 - mo.width / 2)) {
              mo.moveX( -3);
            }
            else {
              mo.x = 176 + mo.width / 2;
            }
          }
        }
      }
    }
  }

  /**
   * Muove il proiettile verso l'alto; se esce dallo schermo lo riporta alla posizione di partenza e attiva la
   * protezione temporanea.
   */
  private void moveBall() {
    // Called every 20 ms while in flight. From 156 the arrow reaches -16 after 43 steps, and the
    // 44th call resets it, about 0.88 s after launch.
    if (ballY > -fallLimit) {
      ballY -= 4;
    }
    else {
      // A miss costs nothing but time: the arrow returns under the cupid and the invulnerable
      // blink starts.
      hitTime = System.currentTimeMillis();
      invulnerable = true;
      ballLaunched = false;
      ballX = paddleX - 4;
      ballY = 156;
    }
  }

  /**
   * Muove il piano della base del cupido controllando se può ancora muoversi in quella direzione.
   *
   * @param d int
   */
  private void movePaddle(int d) {
    // A d of 1 moves right and any other value moves left. A step that would leave 0..176 is
    // refused rather than clamped, so from 88 the cupid stops at 175 on the right and at 1 on the
    // left.
    if (d == 1) {
      if ( (paddleX + 3) > 176) {
        return;
      }
      paddleX += 3;
    }
    else {
      if ( (paddleX - 3) < 0) {
        return;
      }
      paddleX -= 3;
    }
  }

  /**
   * Muove l'evento.
   */
  private void moveEvent() {
    // Called every 30 ms while an event exists, moving 2 pixels per call. Going from -27 to past
    // 176 takes 102 calls, about 3 s, after which the event ends and the next is scheduled 20 to
    // 30 s later.
    switch (eventDirection) {
      case 1: { // direzione sinistra-destra
        if (eventX <= 176) {
          eventX += 2;
        }
        else {
          eventType = -1;
          nextEventTime = now + randomDelay(20, 30);
        }
        break;
      }
      case 2: { //direzione destra-sinistra
        if (eventX > -27) {
          eventX -= 2;
        }
        else {
          eventType = -1;
          nextEventTime = now + randomDelay(20, 30);
        }
      }
    }
  }

  /**
   * Controlla se la pallina ha colpito qualche blocco.
   */
  private void checkBlockHits() {
    // Hit box around each heart's centre: the arrow top must lie in [y - 6, y + 10) and its x
    // within 10 pixels. For a heart at (88, 14), that is top y 8..23 and x 78..98.
    for (int i = 0; i < blocks.size(); i++) {
      MovingSprite mc = (MovingSprite) blocks.elementAt(i);
      if (ballY < (mc.y + 10) && ballY >= (mc.y - 10 + 4) &&
          ballX >= (mc.x - 10) && ballX <= (mc.x + 10)) {
        // A heart does not stop the arrow, so one shot can remove several hearts on its way up.
        blocks.removeElementAt(i);
        playSound(1);
      }
    }
    // Clearing the last heart ends the level and adds 10 points per second used. For example, 30 -
    // 18 = 12 seconds gives 120.
    if (blocks.size() == 0) {
      phase = 2;
      score += (10 * (this.startCountdown - countdown));
    }
  }

  /**
   * Controlla se la pallina ha colpito qualche oggetto.
   */
  private void checkItemHits() {
    // An obstacle's box covers its full width around the centre x but only the top quarter of its
    // height, starting at mo.y. For a 16-pixel-tall bird at y 120, the arrow top must be 120..124.
    for (int i = 0; i < items.size(); i++) {
      MovingObject mo = (MovingObject) items.elementAt(i);
      if (ballY <= (mo.y + mo.height / 4) && ballY >= mo.y &&
          ballX >= (mo.x - mo.width / 2) && ballX <= (mo.x + mo.width / 2)) {
        // Any obstacle stops the arrow and starts invulnerability; only birds are destroyed, while
        // balloons and planes remain.
        hitTime = System.currentTimeMillis();
        invulnerable = true;
        ballLaunched = false;
        ballX = paddleX - 4;
        ballY = 156;
        playSound(6);
        if (mo.type == 1) {
          items.removeElementAt(i);
        }
      }
    }
  }

  /**
   * Controlla se la pallina ha colpito l'evento che attraversa la parte alta dello schermo.
   */
  private void checkEventHit() {
    // The event is drawn with its bottom at y 30, so the box covers its lowest rows, 22..30,
    // across the 27 pixels from eventX.
    if (ballY <= 30 && ballY >= 22 && ballX >= eventX && ballX <= eventX + 27) {
      switch (eventType) {
        // Same completion path as clearing the hearts, including the time-based score.
        case 0: { // completa il livello
          blocks.removeAllElements();
          phase = 2;
          score += (10 * (this.startCountdown - countdown));
          break;
        }
        case 1: { // bonus di tempo
          // Raising both values keeps startCountdown - countdown, and therefore the level-end
          // score, unchanged.
          countdown += 30;
          startCountdown += 30;
          playSound(2);
          break;
        }
        // eventType is still 2 while buildLayout runs, so hearts and items come back but
        // startCountdown stays, and countdown is not touched at all.
        case 2: { // ricarica il livello senza ripristinare il tempo
          playSound(5);
          buildLayout();
          break;
        }
      }
      // Every event hit ends the event, schedules the next one 20 to 30 s later and resets the
      // arrow as an obstacle hit does.
      eventType = -1;
      nextEventTime = now + randomDelay(20, 30);
      hitTime = System.currentTimeMillis();
      invulnerable = true;
      ballLaunched = false;
      ballX = paddleX - 4;
      ballY = 156;
    }
  }

  /**
   * Riproduce un file audio se l'audio è attivo.
   *
   * @param sound int
   */
  private void playSound(int sound) {
    // Any exception while loading or playing is dropped by the empty catch, so a sound failure
    // never stops the game loop.
    InputStream is = null;
    try {
      // Plays only when the midlet's sonoro setting is 1.
      if (midlet.sonoro == 1) {
        // A new Player is built only when the requested sound differs from the loaded one, and the
        // previous Player is released first. The same id again just calls start() on the existing
        // one.
        if (currentSound == 0 || currentSound != sound) {
          if (currentSound != 0) {
            player.deallocate();
            player.close();
          }
          // Ids as the callers use them: 1 heart hit, 2 time bonus, 3 time out, 4 level cleared, 5
          // reload event, 6 obstacle hit.
          switch (sound) {
            case 1: {
              is = getClass().getResourceAsStream("/sound/cuoricino.mid");
              break;
            }
            case 2: {
              is = getClass().getResourceAsStream("/sound/tempo.mid");
              break;
            }
            case 3: {
              is = getClass().getResourceAsStream("/sound/vita.mid");
              break;
            }
            case 4: {
              is = getClass().getResourceAsStream("/sound/win.mid");
              break;
            }
            case 5: {
              is = getClass().getResourceAsStream("/sound/diavolo.mid");
              break;
            }
            case 6: {
              is = getClass().getResourceAsStream("/sound/ostacolo.mid");
              break;
            }
          }
          player = Manager.createPlayer(is, "audio/midi");
          player.realize();
          player.prefetch();
          // A loop count of 1 plays the clip once per start().
          player.setLoopCount(1);
          currentSound = sound;
        }
        player.start();
      }
    }
    catch (Exception e1) {
    }
  }

  /**
   * Ciclo principale del gioco.
   */
  public final void run() {
    // Each pass covers one stretch of play and what follows it; the loop ends when phase becomes
    // 4.
    while (phase != 4) {
      // Draws the play field first so the screen is current before any intro.
      setScreen(1);
      // Phase 3 means run() is returning from a pause, so play resumes at once. Otherwise the
      // level intro (screen 4) appears after 0.3 s and stays for 1.5 s.
      if (phase != 3) {
        sleep(300);
        setScreen(4);
        sleep(1500);
      }
      else {
        phase = 0;
      }
      long lastRun = System.currentTimeMillis();
      // The inner loop never sleeps: each mover compares its own elapsed time with now. The
      // setScreen(1) at the end blocks until the frame is painted, which paces the loop.
      while (phase == 0) {
        now = System.currentTimeMillis();
        moveBlocks();
        // One ball tick every 20 ms: move first, then test obstacles before hearts. An arrow
        // stopped by an obstacle is therefore back at y 156 when the hearts are tested.
        if (ballLaunched) {
          if ( (now - lastTick) >= 20) {
            lastTick = now;
            moveBall();
            if (hasItems) {
              checkItemHits();
            }
            checkBlockHits();
            if (eventType != -1) {
              checkEventHit();
            }

          }
        }
        if (hasItems) {
          moveItems();
        }
        // An active event moves every 30 ms. With no event, once nextEventTime passes, a new one
        // of random type 0..2 enters from the left at x -27 or from the right at x 176.
        if (eventType != -1) {
          if ( (now - lastSpriteMove) >= 30) {
            lastSpriteMove = now;
            moveEvent();
          }
        }
        else {
          if (now >= nextEventTime) {
            lastSpriteMove = now;
            eventType = randomInt(0, 2);
            eventDirection = randomInt(1, 2);
            eventX = (eventDirection == 1 ? -27 : 176);
          }
        }
        // The cupid steps every 20 ms; right takes priority when both flags are set.
        if ( (now - lastMove) >= 20) {
          lastMove = now;
          if (rightHeld) {
            movePaddle(1);
          }
          else if (leftHeld) {
            movePaddle(2);
          }
        }
        // blinkFrame rises one frame per 100 ms, and invulnerability ends on the tick after it
        // reaches 5, so a blink starting at 0 lasts about 0.6 s.
        if (invulnerable) {
          if ( (now - hitTime) >= 100) {
            hitTime = now;
            if (blinkFrame < 5) {
              blinkFrame++;
            }
            else {
              invulnerable = false;
            }
          }
        }
        // The countdown drops once per second; reaching exactly 0 costs a life and ends the inner
        // loop with phase 5.
        if ( (now - lastSecond) >= 1000) {
          lastSecond = now;
          countdown--;
          if (countdown == 0) {
            phase = 5;
            lives--;
          }
        }
        setScreen(1);
      }
      // Handles whatever phase ended play; phase 4 matches no case, so the outer loop stops.
      switch (phase) {
        // Level cleared: screen 2 shows, then the win sound and screen 3 with more of the
        // background revealed, then run() waits. The phase check skips the wait when a soft key
        // has already moved the phase on during the sleeps.
        case 2: {
          sleep(500);
          setScreen(2);
          sleep(500);
          playSound(4);
          setScreen(3);
          if (phase == 2) {
            monitor.waitForSignal();
          }
          break;
        }
        // Time out: with no lives left, game over shows and run() stops. Otherwise the lives
        // screen shows for 1.5 s and the same level restarts, unless the left soft key set phase 4
        // meanwhile.
        case 5: {
          playSound(3);
          if (lives == 0) {
            setScreen(6);
            phase = 4;
          }
          else {
            setScreen(7);
            sleep(1500);
            if (phase != 4) {
              phase = 0;
              startLevel();
            }
          }
          break;
        }
        // Pause: screen 5 shows and run() blocks until a soft key signals.
        case 3: {
          setScreen(5);
          monitor.waitForSignal();
          break;
        }
      }
    }
  }

  /**
   * Disegna le varie componenti del gioco. Controlla in quale stato si trova il gioco e sceglie il giusto schermo da mostrare da un
   * range di numeri.
   *
   * @param g Graphics
   */
  public final void paint(Graphics g) {
    // Only screens 1, 2 and 3 draw a backdrop; the pause, intro, game-over and lives screens draw
    // text over whatever frame was shown last.
    switch (screen) {
      case 5: {
        g.setFont(boldFont);
        g.setColor(0xff);
        g.drawString("PAUSA", 176 / 2, 104, Graphics.BOTTOM | Graphics.HCENTER);

        // The blue bar from y 194 to 208 holds the soft-key labels, with the countdown centred
        // between them.
        g.setColor(0xff);
        g.fillRect(0, 194, 176, 15);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        g.drawString("Menu", 3, 206,
                     Graphics.BASELINE | Graphics.LEFT);
        g.drawString("" + countdown, 88, 206, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("Continua", 173, 206,
                     Graphics.BASELINE | Graphics.RIGHT);
        break;
      }
        //disegna lo schermo del gioco
      case 1: {
        // Layer order: backdrop, labels, hearts, arrow, cupid, the ground line at 193, obstacles,
        // then the event, so later layers cover earlier ones.
        g.drawImage(ImageLoader.cloudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        g.drawString("Menu", 3, 206,
                     Graphics.BASELINE | Graphics.LEFT);
        g.drawString("" + countdown, 88, 206, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("Pausa", 173, 206,
                     Graphics.BASELINE | Graphics.RIGHT);

        for (int i = 0; i < blocks.size(); i++) {
          MovingSprite mc = (MovingSprite) blocks.elementAt(i);
          // Hearts are drawn centred on x,y, matching the symmetric x range of the hit box in
          // checkBlockHits.
          g.drawImage(ImageLoader.heartImage, mc.x, mc.y, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (ballLaunched) {
          g.drawImage(ImageLoader.arrowImage, ballX, ballY, Graphics.TOP | Graphics.HCENTER);
        }
        // Indexed by blinkFrame, which the game keeps within 0..5.
        g.drawImage(ImageLoader.cupidFrames[blinkFrame], paddleX, 193,
                    Graphics.BOTTOM | Graphics.HCENTER);
        g.drawLine(0, 193, 176, 193);
        if (hasItems) {
          for (int i = 0; i < items.size(); i++) {
            switch (((MovingObject) items.elementAt(i)).type) {
              case 2: { // palloncino
                g.drawImage(ImageLoader.balloonImage,
                    ( (MovingObject) items.
                      elementAt(i)).x,
                    ( (MovingObject) items.
                      elementAt(i)).y,
                    Graphics.VCENTER | Graphics.HCENTER);
                break;
              }
              case 3: { // aereo
                g.drawImage(ImageLoader.airplaneImage,
                    ( (MovingObject) items.
                      elementAt(i)).x,
                    ( (MovingObject) items.
                      elementAt(i)).y,
                    Graphics.VCENTER | Graphics.HCENTER);
                break;
              }
              case 1: { // uccello
                // All birds use the shared birdFrame that moveItems flips.
                g.drawImage(ImageLoader.birdImages[birdFrame],
                    ( (MovingObject) items.
                      elementAt(i)).x,
                    ( (MovingObject) items.
                      elementAt(i)).y,
                    Graphics.VCENTER | Graphics.HCENTER);
                break;
              }
            }
          }
        }
        if (eventType != -1) {
          // eventType 0..2 doubles as the index into eventImages, and the image's bottom-left
          // corner sits at (eventX, 30).
          g.drawImage(ImageLoader.eventImages[eventType], eventX, 30,
                      Graphics.BOTTOM | Graphics.LEFT);
        }
        break;
      }
        //disegna lo schermo di fine livello
      case 2: {
        g.drawImage(ImageLoader.cloudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(smallFont);
        g.setColor(0xffffff);
        g.drawString("Menu", 3, 206,
                     Graphics.BASELINE | Graphics.LEFT);
        g.drawString("Avanti", 173, 206,
                     Graphics.BASELINE | Graphics.RIGHT);
        // The background is covered according to level % 3. Case 0 fills it completely. Case 1
        // paints every column except multiples of 6, so 30 of 176 columns show. Case 2 paints only
        // every third column, so 117 show. Because the image changes every three levels, each
        // level of one background reveals more of it.
        int t = level % 3;
        g.setColor(0x84daff);
        switch (t) { // copertura diversa a seconda del livello
          case 0: {
            g.fillRect(0, 0, 176, 193);
            break;
          }
          case 1: {
            for (int i = 0; i < 176; i++) {
              if (i % 6 != 0) {
                g.drawLine(i, 0, i, 192);
              }
            }
            break;
          }
          case 2: {
            for (int i = 0; i < 176; i++) {
              if (i % 3 == 0) {
                g.drawLine(i, 0, i, 192);
              }
            }
          }
        }

        break;
      }
        //disegna lo schermo dell'immagine di sfondo (per i livelli)
      case 3: {
        g.setColor(0x84daff);
        // One step lighter than screen 2 for the same level: case 0 leaves every sixth column
        // visible, case 1 leaves two columns in three, and case 2 draws no cover, so the image
        // appears in full.
        int t = level % 3;
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (t) { // copertura diversa a seconda del livello
          case 0: {
            for (int i = 0; i < 176; i++) {
              if (i % 6 != 0) {
                g.drawLine(i, 0, i, 192);
              }
            }
            break;
          }
          case 1: {
            for (int i = 0; i < 176; i++) {
              if (i % 3 == 0) {
                g.drawLine(i, 0, i, 192);
              }
            }
          }
        }

        break;
      }
        //disegna lo schermo di inizio di un livello
      case 4: {
        g.setFont(boldFont);
        g.setColor(0xff);
        // The level counts from 1 on screen.
        g.drawString("Livello " + (level + 1), 176 / 2, 104,
                     Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("Punteggio: " + score, 176 / 2, 112, Graphics.TOP | Graphics.HCENTER);
        break;
      }
        //disegna lo schermo di fine del gioco (game over)
      case 6: {
        g.setFont(boldFont);
        g.setColor(0xff);
        g.drawString("GAME OVER", 176 / 2, 104, Graphics.BOTTOM
                     | Graphics.HCENTER);
        g.drawString("Punteggio: " + score, 176 / 2, 112, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xff);
        g.fillRect(0, 194, 176, 15);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        g.drawString("Menu", 3, 206,
                     Graphics.BASELINE | Graphics.LEFT);
        break;
      }
        //disegna lo schermo di perdita di una vita
      case 7: {
        g.setFont(boldFont);
        g.setColor(0xff);
        // Shows the lives left after the decrement in run().
        g.drawString("Vite " + lives, 176 / 2, 104, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("Punteggio: " + score, 176 / 2, 112, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xff);
        g.fillRect(0, 194, 176, 15);
        g.setColor(0xffffff);
        g.setFont(smallFont);
        g.drawString("Menu", 3, 206,
                     Graphics.BASELINE | Graphics.LEFT);
        break;
      }
    }
  }

  /**
   * Restituisce un numero 'casuale' compreso nell'intervallo fra st e sp.
   *
   * @param st int
   * @param sp int
   * @return int
   */
  private int randomInt(int st, int sp) {
    // nextInt() % n lies in -(n-1)..n-1, and abs folds that to 0..n-1, so the result is st..sp
    // inclusive; for example, (0, 2) yields 0, 1 or 2. The fold makes st half as likely as each
    // other value.
    return st + Math.abs(random.nextInt() % (sp - st + 1));
  }

  /**
   * Mette in pausa il Thread per ms millisecondi.
   *
   * @param ms int
   */
  private static void sleep(int ms) {
    // An interruption just ends the wait early, and the caller cannot tell.
    try {
      Thread.sleep(ms);
    }
    catch (Exception e) {
      return;
    }
  }

  /**
   * Genera un numero casuale di secondi fra st e sp e lo restituisce in millisecondi.
   *
   * @param st int
   * @param sp int
   * @return int
   */
  private int randomDelay(int st, int sp) {
    // Same range logic as randomInt, scaled to milliseconds in whole seconds: (20, 30) gives 20000
    // to 30000.
    return 1000 * (st + Math.abs(random.nextInt() % (sp - st + 1)));
  }

  /**
   * Imposta lo schermo scelto fra gli stati previsti per il gioco.
   *
   * @param screen int
   */
  private void setScreen(int screen) {
    // serviceRepaints returns only after paint has run, so the caller continues with the chosen
    // screen on display and the game loop is paced by drawing.
    this.screen = screen;
    repaint();
    serviceRepaints();
  }
}
