/*
 * Runs a fixed turret that turns toward its target in eight directions and fires on a cycle. Its
 * sprite tables are static, so initFrames fills them once for all towers. In state 1, update aims,
 * counts the fire timer or runs its children, and plays the firing animation. On row 6, that
 * animation releases copies of the projectile templates one at a time before winding back. State 2
 * loops a death sequence under a one-shot overlay. afterUpdate ends the tower with state 3 once it
 * is more than 100 pixels off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tower extends Entity {
   /**
    * Shared by every tower and indexed [animIndex][direction][frame]. initFrames must run before
    * any tower is painted or updated.
    */
   private static short[][][] frontFrames;
   private static short[][][] backFrames;
   private static short[] idleFrames;
   private static short[][] deathFrames;
   /**
    * Row of the frame tables. setSpawns sets 6, the only row that spawns projectiles.
    */
   public int animIndex;
   private int idleIndex;
   private int frameIndex;
   /**
    * Index 0 to 7 into the per-direction frames. 4 is used when there is no target.
    */
   private int direction;
   private boolean firing = false;
   private Unit[] projectiles;
   private int fireTimer;
   private int fireInterval;
   private int burstCount;
   private int burstCounter;
   private int spawnIndex;

   public final void setSpawns(Unit[] projectiles, int interval, int burstCount) {
      // The templates are copied when fired, not consumed. interval sets the ticks between firing
      // cycles and burstCount the spacing between shots within one.
      this.burstCount = burstCount;
      this.fireInterval = interval;
      this.projectiles = projectiles;
      this.animIndex = 6;
   }

   public final void setX(int xPos) {
      this.posX = xPos;
   }

   public final void paint(Graphics g, int scrollX, int scrollY) {
      switch (state) {
      case 1:
         if (this.firing) {
            // backFrames are shown while firing and frontFrames otherwise.
            SpriteSheet.draw(g, backFrames[animIndex][direction][frameIndex], scrollX
                  + MathUtil.toPixels(posX),
                  scrollY + MathUtil.toPixels(posY));
         } else {
            SpriteSheet.draw(g, frontFrames[animIndex][direction][frameIndex], scrollX
                  + MathUtil.toPixels(posX),
                  scrollY + MathUtil.toPixels(posY));
         }
         break;
      case 2:
         // The overlay plays once and stops when idleIndex reaches its length. The death frame is
         // drawn over it.
         if (idleIndex < idleFrames.length) {
            SpriteSheet.draw(g, idleFrames[idleIndex], scrollX
                  + MathUtil.toPixels(posX),
                  scrollY + MathUtil.toPixels(posY));
         }
         SpriteSheet.draw(g, deathFrames[animIndex][frameIndex], scrollX
               + MathUtil.toPixels(posX), scrollY
               + MathUtil.toPixels(posY));
      }
   }

   public final void startFrames() {
      state = 1;
      firing = false;
      frameIndex = 0;
      direction = 4;
   }

   public final void startSequence() {
      state = 2;
      frameIndex = 0;
      idleIndex = 0;
   }

   public final void update() {
      switch (state) {
      case 1:
         if (target != null) {
            // The tower's position is in level space; removing the scroll puts it in the target's
            // space. scrollX is in pixels and is converted, while scrollY is subtracted as is.
            int dy = MathUtil.subtract(target.posY, MathUtil.subtract(posY, LevelScreen.scrollY));
            int dx = MathUtil.subtract(target.posX, MathUtil.subtract(posX, MathUtil.toFixed(LevelScreen.scrollX)));
            int angle = VectorMath.angleOf(dy, dx);
            // For example, an angle of 90 gives (2 + 2) % 8 = 4, the same index as no target, and
            // an angle of 0 gives 2.
            direction = (2 + angle / 45) % 8;
         } else {
            direction = 4;
         }
         if (animIndex == 6 || animIndex == 5) {
            if (animIndex == 6 && !firing) {
               // fireTimer counts only while idle, so a new cycle starts fireInterval + 1 ticks
               // after the previous one ended.
               if (fireTimer < fireInterval) {
                  ++fireTimer;
               } else {
                  releaseAll();
                  fireTimer = 0;
               }
            }
         } else if (children != null) {
            for (int i = 0; i < children.length; ++i) {
               children[i].start();
               // the patterns count on here, since a tower never moves
               children[i].update();
            }
         }
         if (firing) {
            // Rows other than 6 play backFrames once, stop their children, and return to the front
            // loop.
            if (animIndex != 6) {
               if (frameIndex < backFrames[animIndex][direction].length - 1) {
                  ++frameIndex;
               } else {
                  if (children != null) {
                     for (int i = 0; i < children.length; ++i) {
                        children[i].stop();
                     }
                  }

                  firing = false;
                  frameIndex = 0;
               }
            } else if (spawnIndex < projectiles.length) {
               if (frameIndex < backFrames[animIndex][direction].length - 1) {
                  ++frameIndex;
               } else if (burstCounter < burstCount) {
                  ++burstCounter;
               } else {
                  burstCounter = 0;
                  Unit newShot = (Unit) projectiles[spawnIndex]
                        .copy();
                  newShot.loadFrames();
                  // The shot starts at the tower's screen position, found with the same scroll
                  // conversion as the aim.
                  newShot.setPosition(
                        MathUtil.subtract(this.posX, MathUtil.toFixed(LevelScreen.scrollX)),
                        MathUtil.subtract(this.posY, LevelScreen.scrollY));
                  newShot.setVelocity(projectiles[spawnIndex].velocityX,
                        projectiles[spawnIndex].velocityY);
                  newShot.startFrames();
                  GameWorld.addEnemy(newShot);
                  ++spawnIndex;
               }
            } else if (frameIndex > 0) {
               --frameIndex;
            } else {
               this.spawnIndex = 0;
               this.firing = false;
            }
         } else {
            frameIndex = ++frameIndex % frontFrames[animIndex][direction].length;
         }
         break;
      case 2:
         if (idleIndex < idleFrames.length) ++idleIndex;
         // State 2 never advances to state 3 here. Only afterUpdate ends it.
         frameIndex = ++frameIndex % deathFrames[animIndex].length;
      }
   }

   public final void releaseAll() {
      // Starts a firing cycle from frame 0 with the first shot ready as soon as the frames finish.
      firing = true;
      frameIndex = 0;
      burstCounter = burstCount;
      spawnIndex = 0;
   }

   public static void initFrames() {
      // Rows 0, 1 and 4 to 7 use one sequence for every direction, while rows 2 and 3 vary by
      // direction. Each row has one death sequence.
      frontFrames = new short[8][8][];
      backFrames = new short[8][8][];
      deathFrames = new short[8][];

      // Fill the direction loop arrays
      for(int i = 0; i < frontFrames[0].length; i++) {
          frontFrames[0][i] = SpriteSheet.loadSequence(212);
      }
      for(int i = 0; i < backFrames[0].length; i++) {
          backFrames[0][i] = SpriteSheet.loadSequence(212);
      }
      deathFrames[0] = SpriteSheet.loadSequence(238);

      for(int i = 0; i < frontFrames[1].length; i++) {
          frontFrames[1][i] = SpriteSheet.loadSequence(213);
      }
      for(int i = 0; i < backFrames[1].length; i++) {
          backFrames[1][i] = SpriteSheet.loadSequence(240);
      }
      deathFrames[1] = SpriteSheet.loadSequence(238);

      frontFrames[2][0] = SpriteSheet.loadSequence(225);
      frontFrames[2][1] = SpriteSheet.loadSequence(224);
      frontFrames[2][2] = SpriteSheet.loadSequence(223);
      frontFrames[2][3] = SpriteSheet.loadSequence(222);
      frontFrames[2][4] = SpriteSheet.loadSequence(221);
      frontFrames[2][5] = SpriteSheet.loadSequence(220);
      frontFrames[2][6] = SpriteSheet.loadSequence(219);
      frontFrames[2][7] = SpriteSheet.loadSequence(218);
      backFrames[2][0] = SpriteSheet.loadSequence(225);
      backFrames[2][1] = SpriteSheet.loadSequence(224);
      backFrames[2][2] = SpriteSheet.loadSequence(223);
      backFrames[2][3] = SpriteSheet.loadSequence(222);
      backFrames[2][4] = SpriteSheet.loadSequence(221);
      backFrames[2][5] = SpriteSheet.loadSequence(220);
      backFrames[2][6] = SpriteSheet.loadSequence(219);
      backFrames[2][7] = SpriteSheet.loadSequence(218);
      deathFrames[2] = SpriteSheet.loadSequence(238);

      frontFrames[3][0] = SpriteSheet.loadSequence(235);
      frontFrames[3][1] = SpriteSheet.loadSequence(235);
      frontFrames[3][2] = SpriteSheet.loadSequence(234);
      frontFrames[3][3] = SpriteSheet.loadSequence(235);
      frontFrames[3][4] = SpriteSheet.loadSequence(235);
      frontFrames[3][5] = SpriteSheet.loadSequence(235);
      frontFrames[3][6] = SpriteSheet.loadSequence(234);
      frontFrames[3][7] = SpriteSheet.loadSequence(235);
      backFrames[3][0] = SpriteSheet.loadSequence(235);
      backFrames[3][1] = SpriteSheet.loadSequence(235);
      backFrames[3][2] = SpriteSheet.loadSequence(234);
      backFrames[3][3] = SpriteSheet.loadSequence(235);
      backFrames[3][4] = SpriteSheet.loadSequence(235);
      backFrames[3][5] = SpriteSheet.loadSequence(235);
      backFrames[3][6] = SpriteSheet.loadSequence(234);
      backFrames[3][7] = SpriteSheet.loadSequence(235);
      deathFrames[3] = SpriteSheet.loadSequence(238);

      for(int i = 0; i < frontFrames[4].length; i++) {
          frontFrames[4][i] = SpriteSheet.loadSequence(237);
      }
      for(int i = 0; i < backFrames[4].length; i++) {
          backFrames[4][i] = SpriteSheet.loadSequence(236);
      }
      deathFrames[4] = SpriteSheet.loadSequence(238);

      for(int i = 0; i < backFrames[5].length; i++) {
          backFrames[5][i] = SpriteSheet.loadSequence(420);
      }
      for(int i = 0; i < frontFrames[5].length; i++) {
          frontFrames[5][i] = SpriteSheet.loadSequence(420);
      }
      deathFrames[5] = SpriteSheet.loadSequence(421);

      for(int i = 0; i < backFrames[6].length; i++) {
          backFrames[6][i] = SpriteSheet.loadSequence(416);
      }
      for(int i = 0; i < frontFrames[6].length; i++) {
          frontFrames[6][i] = SpriteSheet.loadSequence(417);
      }
      deathFrames[6] = SpriteSheet.loadSequence(418);

      for(int i = 0; i < backFrames[7].length; i++) {
          backFrames[7][i] = SpriteSheet.loadSequence(422);
      }
      for(int i = 0; i < frontFrames[7].length; i++) {
          frontFrames[7][i] = SpriteSheet.loadSequence(422);
      }
      deathFrames[7] = SpriteSheet.loadSequence(423);
      idleFrames = SpriteSheet.loadSequence(190);
   }

   /**
    * Frames are static and filled by initFrames instead.
    */
   public final void loadFrames() {}

   public final Hitbox[] getHitboxes(int frameIdx) {
      if (this.state == 1) {
          return this.firing ? Entity.hitboxesOf(backFrames[animIndex][direction][frameIndex], frameIdx)
                             : Entity.hitboxesOf(frontFrames[animIndex][direction][frameIndex], frameIdx);
      }
      return null;
   }

   public final short getCurrentFrame() {
      if (this.state == 1) {
         return firing ? backFrames[animIndex][direction][frameIndex]
               : frontFrames[animIndex][direction][frameIndex];
      } else if (this.state == 2) {
         return deathFrames[animIndex][frameIndex];
      }
      return -1;
   }

   public final void afterUpdate() {
      // x is compared in pixels after removing scrollX, and y is converted after removing scrollY.
      // For example, with a screen width of 240, a screen x of 341 or more ends the tower.
      if (MathUtil.toPixels(this.posX) - LevelScreen.scrollX < -100 ||
          MathUtil.toPixels(this.posX) - LevelScreen.scrollX > Screen.width + 100 ||
          MathUtil.toPixels(MathUtil.subtract(this.posY, LevelScreen.scrollY)) < -100 ||
          MathUtil.toPixels(MathUtil.subtract(this.posY, LevelScreen.scrollY)) > Screen.height + 100) {
          this.state = 3;
      }
   }
}
