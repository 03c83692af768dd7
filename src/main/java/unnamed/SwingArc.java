/*
 * Draws an enemy or player shot as a three-colour arc that sweeps around the lower half of a
 * square box, then flies toward a target trailing a line. start sets size, damage, spin direction
 * and target. startFrames places the box and moves the head to the far end of the arc. update
 * first grows the sweep by 36 degrees a tick, re-aims at the target once the half circle is
 * complete, then moves the head while the arc's tail catches up, and finally moves the line's
 * tail. Only Graphics arcs and lines are drawn, never sprite frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SwingArc extends Bullet {
   private int pivotX, pivotY;
   private int arcWidth, arcHeight;
   /**
    * One drawing pass per colour, each moved one pixel further in.
    */
   private static int[] colors = { 0xF7941D, 0xFFF200, 0xF7941D };
   private int startAngle = 0;
   private int arcSweep = 0;
   /**
    * With 36 degrees a step, the half circle takes five ticks to grow and five to shrink.
    */
   private int angleStep = 36;
   /**
    * Tail of the trail line. It stays at the arc's far end until the arc has shrunk away.
    */
   public int endX, endY;
   private boolean clockwise;

   /**
    * Must run before startFrames, which reads arcWidth and the position set here. size is the
    * arc's full width and height in pixels.
    */
   public final void start(int posX, int posY, int size, int damage, boolean clockwise,
         boolean fromPlayer) {
      // Ten pixels per tick in fixed point. Player arcs start aimed at 270 and enemy arcs at 90,
      // until update re-aims them.
      int speed = MathUtil.toFixed(10);
      this.arcWidth = size;
      this.arcHeight = size;
      this.clockwise = clockwise;
      if (fromPlayer) {
         setAim(posX, posY, speed, 270);
         setTarget(GameWorld.findVisibleTarget());
      } else {
         setAim(posX, posY, speed, 90);
         setTarget(GameWorld.pickRandomPlayerUnit());
      }
      this.damage = damage;
   }

   public final void paint(Graphics g, int scrollX, int scrollY) {
      // The clip is reset to the whole screen before drawing.
      g.setClip(0, 0, Screen.width, Screen.height);
      for (int i = 0; i < colors.length; i++) {
         g.setColor(colors[i]);
         if (clockwise) {
            // Skipped once the arc has shrunk to zero sweep at its final angle (-180 clockwise,
            // 360 counter-clockwise).
            if (startAngle != -180 || arcSweep != 0) {
               // Pass i shifts the box right by i, narrows it by 2i and shortens it by i, keeping
               // it centred vertically on pivotY.
               g.drawArc(scrollX + MathUtil.toPixels(pivotX) + i, scrollY
                     + MathUtil.toPixels(pivotY) - (arcHeight - i) / 2, arcWidth
                     - i * 2, arcHeight - i, startAngle, arcSweep);
            }
         } else if (startAngle != 360 || arcSweep != 0) {
            g.drawArc(scrollX + MathUtil.toPixels(pivotX) + i, scrollY
                  + MathUtil.toPixels(pivotY) - (arcHeight - i) / 2, arcWidth - i
                  * 2, arcHeight - i, startAngle, arcSweep);
         }
         // The trail is drawn only after the head has moved away from its tail.
         if (this.posX != endX || this.posY != endY) {
            g.drawLine(scrollX + MathUtil.toPixels(this.posX) + i, scrollY
                  + MathUtil.toPixels(this.posY), scrollX
                  + MathUtil.toPixels(endX) + i, scrollY + MathUtil.toPixels(endY));
         }
      }
   }

   /**
    * Clockwise, the box sits one arcWidth to the left, so its 0-degree point is the start position
    * and the sprite jumps to the 180-degree end. Counter-clockwise, the box starts at the start
    * position and the sprite jumps to the 0-degree end, pulled in by colors.length pixels. With size
    * 40 at pixel x 100, clockwise gives pivot 60 and sprite 60; counter-clockwise gives pivot 100
    * and sprite 137.
    */
   public final void startFrames() {
      state = 1;
      if (clockwise) {
         pivotX = MathUtil.subtract(this.posX, MathUtil.toFixed(arcWidth));
         pivotY = this.posY;
         this.posX = pivotX;
      } else {
         pivotX = this.posX;
         pivotY = this.posY;
         this.posX = MathUtil.toFixed(MathUtil.toPixels(pivotX) + arcWidth
               - colors.length);
      }

      this.posY = pivotY;
      endX = this.posX;
      endY = this.posY;
      if (clockwise) {
         // drawArc puts 0 degrees at three o'clock and treats a negative sweep as clockwise. So 0
         // with a falling sweep and 180 with a rising sweep both trace the lower half of the box.
         startAngle = 0;
      } else {
         startAngle = 180;
      }
      arcSweep = 0;
   }

   public final void startSequence() {
      state = 3;
   }

   public final void update() {
      if (state == 1) {
         if (clockwise) {
            if (startAngle == 0) {
               // Sweep goes 0, -36, ... -180 over five ticks. On the next tick the start and the
               // sweep move together, so the arc's tail begins to follow.
               if (arcSweep > -180) arcSweep -= angleStep;
               else {
                  startAngle -= angleStep;
                  arcSweep += angleStep;
                  if (this.target != null) {
                     int targetX;
                     int targetY;
                     // GroundEnemy and Tower positions are level coordinates, and removing the scroll
                     // puts them in this sprite's space. scrollX is in pixels, so it is converted
                     // first; scrollPos is subtracted as is.
                     if (this.target instanceof GroundEnemy || this.target instanceof Tower) {
                        targetX = MathUtil.subtract(this.target.posX,
                              MathUtil.toFixed(LevelScreen.scrollX));
                        targetY = MathUtil.subtract(this.target.posY,
                              LevelScreen.scrollY);
                     } else {
                        targetX = this.target.posX;
                        targetY = this.target.posY;
                     }
                     int dx = MathUtil.subtract(targetX, this.posX);
                     int dy = MathUtil.subtract(targetY, this.posY);
                     int angle = VectorMath.angleOf(dy, dx);
                     // The current speed is kept, so re-aiming changes only the direction.
                     int speed = VectorMath.magnitude(this.velocityX, this.velocityY);
                     this.setAim(this.posX, this.posY, speed, angle);
                  }
               }
            } else {
               // startAngle goes -36 to -180 in four more ticks while the head moves. After that,
               // endX and endY get the same MathUtil.approach step as the head, and the line keeps
               // its length.
               this.posX = MathUtil.approach(this.posX, this.velocityX);
               this.posY = MathUtil.approach(this.posY, this.velocityY);
               if (startAngle > -180 || arcSweep < 0) {
                  startAngle -= angleStep;
                  arcSweep += angleStep;
               } else {
                  endX = MathUtil.approach(endX, this.velocityX);
                  endY = MathUtil.approach(endY, this.velocityY);
               }
            }
         } else {
            // Mirror of the clockwise path: sweep rises to 180, then startAngle rises to 360.
            if (startAngle == 180) {
               if (arcSweep < 180) arcSweep += angleStep;
               else {
                  startAngle += angleStep;
                  arcSweep -= angleStep;
                  if (this.target != null) {
                     int targetX;
                     int targetY;
                     // Same level-to-screen conversion as the clockwise branch.
                     if (this.target instanceof GroundEnemy || this.target instanceof Tower) {
                        targetX = MathUtil.subtract(this.target.posX,
                              MathUtil.toFixed(LevelScreen.scrollX));
                        targetY = MathUtil.subtract(this.target.posY,
                              LevelScreen.scrollY);
                     } else {
                        targetX = this.target.posX;
                        targetY = this.target.posY;
                     }
                     int dx = MathUtil.subtract(targetX, this.posX);
                     int dy = MathUtil.subtract(targetY, this.posY);
                     int angle = VectorMath.angleOf(dy, dx);
                     int speed = VectorMath.magnitude(this.velocityX, this.velocityY);
                     this.setAim(this.posX, this.posY, speed, angle);
                  }
               }
            } else {
               this.posX = MathUtil.approach(this.posX, this.velocityX);
               this.posY = MathUtil.approach(this.posY, this.velocityY);
               if (startAngle < 360 || arcSweep > 0) {
                  startAngle += angleStep;
                  arcSweep -= angleStep;
               } else {
                  endX = MathUtil.approach(endX, this.velocityX);
                  endY = MathUtil.approach(endY, this.velocityY);
               }
            }
         }
      }
   }

   public final void releaseAll() {}

   public final void loadFrames() {}

   public final Hitbox[] getHitboxes(int idx) {
      // There are no frame hitboxes, because the arc is drawn only from primitives.
      return null;
   }

   public final short getCurrentFrame() {
      return -1;
   }

}
