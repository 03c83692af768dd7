/*
 * Runs an enemy gunship through a small state machine. State 1 flies and animates, state 4 plays
 * the change between its two sides, and state 2 plays a closing sequence at six scattered points
 * before moving to state 3. In state 1, update picks a facing animation from the sign of
 * velocityX. It also counts down three timers that fire a copied bullet, spawn copies of the
 * escort templates and switch to side 0. On side 0 it also releases volleys of SwingArc effects
 * until a counter sends it back to side 1. paint, getCurrentFrame and getHitboxes all read the
 * variant, side, facing and frameIndex fields that update sets.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Gunship extends Unit {
   /**
    * Indexed [variant][side][facing][frame]. Facing 1 is the level pose, and facings 0 and 2 are
    * the poses for negative and positive velocityX. Facings 3 and 4 are the in-between sequences
    * leading to 0 and 2. They play forward on the way out of 1 and backward on the way back.
    */
   private short[][][][] frames;
   private short[] idleFrames;
   /**
    * One side-change sequence per variant. It plays forward when going from side 1 to side 0, and
    * backward when going from side 0 to side 1.
    */
   private short[][] stateFrames;
   private int facing;
   private int variant;
   private int side;
   private int lastSide;
   private int frameIndex;
   private int idleFrame;
   /**
    * Sizes of the SwingArc effects in one volley, one arc per element. Even rows spin clockwise
    * and odd rows counter-clockwise.
    */
   private int[][] cooldowns;
   /**
    * Passed to SwingArc.start as the damage of each arc.
    */
   private int burstDelay;
   /**
    * Number of state-1 ticks the gunship stays on side 0 before setSide(1) is called.
    */
   private int delay;
   private int counter;
   private int[] timers;
   private int[] timerCounters;
   private int shotDelay = 20;
   private int shotCounter;
   private Unit[] targets;
   private Bullet bulletTemplate;
   private int hitboxIndex;
   private Hitbox[] hitboxes;

   public Gunship() {
      // Default volley of four arcs: a clockwise and a counter-clockwise arc of size 40, and the
      // same pair of size 50. setMovement replaces it.
      this.cooldowns = new int[][] { { 40, 50 }, { 40, 50 } };
      this.frames = new short[2][2][5][];
      this.timers = new int[3];
      this.timerCounters = new int[3];
      this.stateFrames = new short[2][];
      this.loadFrames();

      this.hitboxes = new Hitbox[6];
      Random rand = new Random();
      for (int i = 0; i < this.hitboxes.length; i++) {
         // Java's % keeps the sign of the random int, so each offset lies between -29 and 29
         // pixels.
         int offsetX = rand.nextInt() % 30;
         int offsetY = rand.nextInt() % 30;
         this.hitboxes[i] = new Hitbox(offsetX, offsetY);
      }
   }

   public final void setBullet(Bullet bulletTemplate, int delay) {
      this.bulletTemplate = bulletTemplate;
      // Timer 0 fires every delay + 1 ticks, on either side.
      this.timers[0] = delay;
   }

   public final void setEscorts(Unit[] targets, int delay) {
      this.targets = targets;
      this.timers[1] = delay;
   }

   /**
    * The parameters map onto differently named fields. count becomes the side-0 duration, cooldown
    * becomes the arc damage, delay drives timer 2, and burstDelay is the number of arcs per row.
    * Row 0 arcs get size 40 and row 1 arcs size 50. For example, burstDelay 3 gives six arcs per
    * volley: three clockwise of size 40 and three counter-clockwise of size 50.
    */
   public final void setMovement(int count, int cooldown, int delay, int burstDelay) {
      this.delay = count;
      this.burstDelay = cooldown;
      this.timers[2] = delay;
      this.cooldowns = new int[2][burstDelay];
      for (int i = 0; i < this.cooldowns.length; i++) {
         for (int j = 0; j < this.cooldowns[i].length; j++) {
            this.cooldowns[i][j] = 40 + i * 10;
         }
      }
   }

   public final void paint(Graphics g, int scrollX, int scrollY) {
      switch (state) {
      case 1:
         SpriteSheet.draw(g, this.frames[this.variant][this.side][this.facing][this.frameIndex],
               MathUtil.toPixels(this.posX) + scrollX,
               MathUtil.toPixels(this.posY) + scrollY);
         break;
      case 2:
         SpriteSheet.draw(g, this.frames[this.variant][this.side][this.facing][this.frameIndex],
               MathUtil.toPixels(this.posX) + scrollX,
               MathUtil.toPixels(this.posY) + scrollY);

         // idleFrame sits at idleFrames.length for one tick before update moves to the next
         // offset. The guard skips the overlay on that tick.
         if (this.idleFrame < this.idleFrames.length) {
            SpriteSheet.draw(g, this.idleFrames[this.idleFrame], scrollX
                  + MathUtil.toPixels(this.posX) + this.hitboxes[this.hitboxIndex].x,
                  scrollY + MathUtil.toPixels(this.posY) + this.hitboxes[this.hitboxIndex].y);
         }
         break;
      case 4:
         SpriteSheet.draw(g, this.stateFrames[this.variant][this.frameIndex],
               MathUtil.toPixels(this.posX) + scrollX,
               MathUtil.toPixels(this.posY) + scrollY);
         break;
      default:
      }

   }

   private void setSide(int newSide) {
      // The change takes effect only when the new side differs from the current one. Facing is
      // reset to 1 because state 4 hands back to the level pose. Going 1 to 0 starts the sequence
      // at frame 0; going 0 to 1 starts it at the last frame. side itself is updated only when
      // update finishes state 4.
      this.lastSide = newSide;
      if (this.lastSide != this.side) {
         this.facing = 1;
         if (this.lastSide == 0 && this.side == 1) {
            this.frameIndex = 0;
            state = 4;
            return;
         }

         if (this.lastSide == 1 && this.side == 0) {
            this.frameIndex = this.stateFrames[this.variant].length - 1;
            state = 4;
            return;
         }
      }
   }

   public final void startFrames() {
      this.state = 1;
      this.variant = 1;
      this.side = 1;
      this.lastSide = this.side;
      this.frameIndex = 0;
      // toPixels drops the fraction, so a velocity under one pixel per tick counts as standing
      // still.
      if (MathUtil.toPixels(this.velocityX) == 0) {
         this.facing = 1;
      } else if (MathUtil.toPixels(this.velocityX) < 0) {
         this.facing = 0;
      } else {
         this.facing = 2;
      }
      SpriteSheet.prepareFrame(this.getCurrentFrame());
      SpriteSheet.resetFrame(this.getCurrentFrame());
   }

   public final void startSequence() {
      this.state = 2;
      this.hitboxIndex = 0;
      this.idleFrame = 0;
   }

   public final void update() {
      // Only side 1 has different frames for the two variants. Side 0 loads the same sequences for
      // both.
      if (this.direction == 0 || this.direction == 7 || this.direction == 1) {
         this.variant = 0;
      } else {
         this.variant = 1;
      }
      switch (state) {
      case 1:
         this.updateMovement();
         // Worked path: at rest (facing 1) with velocityX turning negative, the gunship goes to
         // facing 3 at frame 0 and steps to its last frame, then loops facing 0. When velocityX
         // returns to zero, facing 0 jumps to the last frame of facing 3 and counts down to 0
         // before returning to facing 1.
         if (MathUtil.toPixels(this.velocityX) == 0) {
            if (this.facing == 0) {
               this.facing = 3;
               this.frameIndex = this.frames[variant][side][3].length - 1;
            } else if (this.facing == 3) {
               if (this.frameIndex > 0) {
                  this.frameIndex--;
               } else {
                  this.facing = 1;
                  this.frameIndex = 0;
               }
            } else if (this.facing == 2) {
               this.facing = 4;
               this.frameIndex = this.frames[this.variant][this.side][4].length - 1;
            } else if (this.facing == 4) {
               if (this.frameIndex > 0) {
                  --this.frameIndex;
               } else {
                  this.facing = 1;
                  this.frameIndex = 0;
               }
            } else {
               this.frameIndex = ++this.frameIndex % this.frames[this.variant][this.side][this.facing].length;
            }
         } else if (MathUtil.toPixels(this.velocityX) < 0) {
            // Reversing from the positive pose first unwinds facing 4 back to frame 0, then climbs
            // through facing 3 into facing 0. Each direction change therefore passes through the
            // level pose.
            if (this.facing == 2) {
               this.facing = 4;
               this.frameIndex = this.frames[this.variant][this.side][4].length - 1;
            } else if (this.facing == 4) {
               if (this.frameIndex > 0) {
                  this.frameIndex--;
               } else {
                  this.facing = 3;
                  this.frameIndex = 0;
               }
            } else if (this.facing == 1) {
               this.facing = 3;
               this.frameIndex = 0;
            } else if (this.facing == 3) {
               if (this.frameIndex < this.frames[this.variant][this.side][3].length - 1) {
                  this.frameIndex++;
               } else {
                  this.facing = 0;
                  this.frameIndex = 0;
               }
            } else {
               this.frameIndex = ++this.frameIndex % this.frames[this.variant][this.side][0].length;
            }
         } else {
            if (this.facing == 0) {
               this.facing = 3;
               this.frameIndex = this.frames[this.variant][this.side][3].length - 1;
            } else if (this.facing == 3) {
               if (this.frameIndex > 0) {
                  this.frameIndex--;
               } else {
                  this.facing = 4;
                  this.frameIndex = 0;
               }
            } else if (this.facing == 1) {
               this.facing = 4;
               this.frameIndex = 0;
            } else if (this.facing == 4) {
               if (this.frameIndex < this.frames[this.variant][this.side][4].length - 1) {
                  this.frameIndex++;
               } else {
                  this.facing = 2;
                  this.frameIndex = 0;
               }
            } else {
               this.frameIndex = ++this.frameIndex % this.frames[this.variant][this.side][2].length;
            }
         }
         if (this.side == 0) {
            // shotCounter counts 0 to 20 before a volley, so a volley goes out every 21 ticks
            // while on side 0. shotCounter is not reset by side changes.
            if (this.shotCounter < this.shotDelay) {
               this.shotCounter++;
            } else {
               for (int i = 0; i < this.cooldowns.length; i++) {
                  boolean isClockwise = (i % 2 == 0);
                  for (int j = 0; j < this.cooldowns[i].length; j++) {
                     SwingArc arc = GameWorld.obtainEffect();
                     // fromPlayer false makes each arc aim at a random player unit.
                     arc.start(this.posX, this.posY,
                           this.cooldowns[i][j],
                           this.burstDelay,
                           isClockwise, false);
                     arc.startFrames();
                  }
               }
               this.shotCounter = 0;
            }
            // counter is zeroed by resetSide. With delay 50 it counts 0 to 50 and then calls
            // setSide(1) on the next tick. Once the state is 4, this block no longer runs.
            if (this.counter < this.delay) {
               this.counter++;
            } else {
               setSide(1);
            }
         }
         // Timer i triggers every timers[i] + 1 ticks: 0 fires a shot, 1 spawns targets, and 2
         // switches to side 0. Timer 2 is paused on side 0. A timer left at 0 triggers every tick,
         // and fireShot and spawnTargets use bulletTemplate and targets unchecked. So setBullet and
         // setEscorts must run before update first sees state 1.
         for (int i = 0; i < this.timers.length; i++) {
            if (this.side == 1 || (this.side == 0 && i != 2)) {
               if (this.timerCounters[i] < this.timers[i]) {
                  this.timerCounters[i]++;
               } else {
                  switch (i) {
                     case 0:
                        this.fireShot();
                        break;
                     case 1:
                        this.spawnTargets();
                        break;
                     case 2:
                        this.resetSide();
                        break;
                  }
                  this.timerCounters[i] = 0;
               }
            }
         }
         break;
      case 2:
         // Each of the six offsets shows idleFrames for L ticks plus one tick to advance, so the
         // sequence ends after 6 × (L + 1) ticks, where L is the length of idleFrames.
         if (idleFrame < idleFrames.length) {
            ++idleFrame;
         } else if (this.hitboxIndex < this.hitboxes.length - 1) {
            this.idleFrame = 0;
            ++this.hitboxIndex;
         } else {
            this.state = 3;
         }
         break;
      case 4:
         // lastSide holds the target side. The sequence runs forward toward side 0 or backward
         // toward side 1, and the gunship returns to state 1 on the level pose (facing was set to
         // 1 by setSide).
         if (lastSide == 0 && side == 1) {
            if (frameIndex < stateFrames[variant].length - 1) {
               ++frameIndex;
            } else {
               frameIndex = 0;
               this.side = lastSide;
               state = 1;
               SpriteSheet.prepareFrame(getCurrentFrame());
               SpriteSheet.resetFrame(getCurrentFrame());
            }
         } else if (lastSide == 1 && side == 0) {
            if (frameIndex > 0) {
               --frameIndex;
            } else {
               frameIndex = 0;
               this.side = lastSide;
               state = 1;
               SpriteSheet.prepareFrame(getCurrentFrame());
               SpriteSheet.resetFrame(getCurrentFrame());
            }
         }
         break;
      default:
      }

   }

   public final void releaseAll() {
      // children is inherited and may be null. Each child is told to stop.
      if (this.children != null) {
         for (int i = 0; i < this.children.length; ++i) {
            this.children[i].stop();
         }
      }
   }

   public final void loadFrames() {
      // The numbers are sequence ids passed to SpriteSheet. Each variant and side fills facings 0
      // to 4.
      this.frames[0][1][1] = SpriteSheet.loadSequence(437);
      this.frames[0][1][3] = SpriteSheet.loadSequence(438);
      this.frames[0][1][0] = SpriteSheet.loadSequence(439);
      this.frames[0][1][4] = SpriteSheet.loadSequence(440);
      this.frames[0][1][2] = SpriteSheet.loadSequence(441);

      this.frames[1][1][1] = SpriteSheet.loadSequence(442);
      this.frames[1][1][3] = SpriteSheet.loadSequence(443);
      this.frames[1][1][0] = SpriteSheet.loadSequence(444);
      this.frames[1][1][4] = SpriteSheet.loadSequence(445);
      this.frames[1][1][2] = SpriteSheet.loadSequence(446);

      this.frames[0][0][1] = SpriteSheet.loadSequence(447);
      this.frames[0][0][3] = SpriteSheet.loadSequence(448);
      this.frames[0][0][0] = SpriteSheet.loadSequence(449);
      this.frames[0][0][4] = SpriteSheet.loadSequence(450);
      this.frames[0][0][2] = SpriteSheet.loadSequence(451);

      this.frames[1][0][1] = SpriteSheet.loadSequence(447);
      this.frames[1][0][3] = SpriteSheet.loadSequence(448);
      this.frames[1][0][0] = SpriteSheet.loadSequence(449);
      this.frames[1][0][4] = SpriteSheet.loadSequence(450);
      this.frames[1][0][2] = SpriteSheet.loadSequence(451);

      // Side transition sequences
      this.stateFrames[0] = SpriteSheet.loadSequence(462);
      this.stateFrames[1] = SpriteSheet.loadSequence(463);

      this.idleFrames = SpriteSheet.loadSequence(190);

      // Reset so that startFrames and paint index a valid frame of the fresh sequences.
      this.frameIndex = 0;
   }

   public final Hitbox[] getHitboxes(int frameIdx) {
      // Only state 1 has frame hitboxes. In every other state the gunship returns null.
      if (this.state == 1) {
          return Entity.hitboxesOf(this.frames[this.variant][this.side][this.facing][this.frameIndex], frameIdx);
      }
      return null;
   }

   public final short getCurrentFrame() {
      if (this.state == 1) {
          return this.frames[this.variant][this.side][this.facing][this.frameIndex];
      } else if (this.state == 2) {
          // Returns -1 when no frame is shown, as during the gap tick between offsets in state 2.
          return this.idleFrame < this.idleFrames.length ? this.idleFrames[this.idleFrame] : -1;
      } else if (this.state == 4) {
          return this.stateFrames[this.variant][this.frameIndex];
      }
      return -1;
   }

   /**
    * The bullet is a copy of bulletTemplate. It starts at the gunship with the template's velocity.
    */
   private void fireShot() {
      if (state == 1) {
          Bullet bullet = GameWorld.obtainEnemyBullet();
          this.bulletTemplate.copyTo(bullet);
          bullet.setPosition(this.posX, this.posY);
          bullet.setVelocity(this.bulletTemplate.velocityX, this.bulletTemplate.velocityY);
          bullet.startFrames();
      }
   }

   private void spawnTargets() {
      // Each template is copied, reloaded, placed at the template's own position and velocity, and
      // added to the world. Copies appear where the templates were set up, not at the gunship.
      if (state == 1) {
          for (int i = 0; i < this.targets.length; ++i) {
              Unit newTarget = (Unit) this.targets[i].copy();
              newTarget.loadFrames();
              newTarget.setPosition(this.targets[i].posX, this.targets[i].posY);
              newTarget.setVelocity(this.targets[i].velocityX, this.targets[i].velocityY);
              newTarget.startFrames();
              GameWorld.addEnemy(newTarget);
          }
      }
   }

   private void resetSide() {
      // Timer 2 only counts on side 1, so this always starts a real 1-to-0 change. The counter is
      // zeroed so the stay on side 0 lasts the full delay.
      if (state == 1) {
          this.counter = 0;
          this.setSide(0);
      }
   }
}
