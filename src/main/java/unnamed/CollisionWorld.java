/*
 * Holds tile layers, viewports and sprites, and runs collision, movement, scrolling and drawing
 * over them. tryMove moves a sprite and asks collides, which joins the tile test in hitsTile with
 * the sprite scan in collidesSprite. The probe and step mask and tile fields choose which masks
 * and tile values count. scrollBy clamps a view to its layer, shifts the wrapped tile buffer and
 * redraws only the strips that came into view, while updateBodies repaints each whole buffer.
 * drawSprites paints the visible sprites through viewport 0, and the layers, bodies and sprites
 * arrays must be assigned before any of this runs.
 */
package unnamed;

public final class CollisionWorld {
	
	/**
	 * Reports whether sprite pSpriteid overlaps any other sprite that has both interactive and
	 * collidable set; it never tests against itself. The sprite needs collidable and a nonzero
	 * mask1, or nothing is tested. A non-negative mode selects the masked test, a negative one
	 * the plain sprite test. The scan runs from the last index down and stops at the first hit.
	 */
	private boolean collidesSprite(int pSpriteid, int mask1, int mask2, int mode) {
		if (this.sprites[pSpriteid].collidable && this.sprites[pSpriteid].collisionMasks[mask1] != 0) {
			// The scan returns only a yes or no, so running from the last index and stopping at
			// the first hit changes how many sprites are tested, not the answer.
			for (int i = this.sprites.length - 1; i >= 0; i--) {
				if (pSpriteid != i && this.sprites[i].interactive && this.sprites[i].collidable) {
					if (mode >= 0 && Sprite.collidesMasked(this.sprites[pSpriteid], mask1, this.sprites[i], mask2)) return true;
					if (mode < 0 && Sprite.collidesWithSprite(this.sprites[pSpriteid], mask1, this.sprites[i], mask2)) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Updates every viewport, then repaints the full bufferCols by bufferRows grid of each
	 * buffered one from layer 0. Map cell (mapCol + nx, mapRow + ny) goes to buffer cell bufferCol
	 * + nx and bufferRow + ny, each passed through wrapCol and wrapRow. The strips in scrollBy use
	 * the same mapping, so this call redraws in one pass what scrollBy redraws piece by piece.
	 */
	public final void updateBodies() {
		for (int i = 0; i < this.bodies.length; i++) {
			this.bodies[i].update();
			if (this.bodies[i].hasBuffer) {
				Graphics gr = this.bodies[i].buffer;
				short x = this.bodies[i].mapCol;
				short y = this.bodies[i].mapRow;
				short ix = this.bodies[i].bufferCol;
				short iy = this.bodies[i].bufferRow;
				for (int nx = 0; nx < this.bodies[i].bufferCols; nx++) {
					for (int ny = 0; ny < this.bodies[i].bufferRows; ny++) {
						// With useColorKey set, each tile goes through drawTileTinted with
						// fillColor instead of drawTile, the same choice scrollBy makes for its
						// strips.
						if (!this.useColorKey) {
							this.layers[0].drawTile(gr, x + nx, y + ny, this.bodies[i].wrapCol(ix + nx), this.bodies[i].wrapRow(iy + ny));
						} else {
							this.layers[0].drawTileTinted(gr, x + nx, y + ny, this.bodies[i].wrapCol(ix + nx), this.bodies[i].wrapRow(iy + ny), this.fillColor);
						}
					}
				}
			}
		}
	}
	

	/**
	 * Moves the sprite by (dx, dy) and returns true only when the stepwise move below hit
	 * something. It does not look at layer. A sprite without interactive is never moved.
	 */
	public final boolean tryMove(int pSpriteid, int layer, int dx, int dy) {
		if(!this.sprites[pSpriteid].interactive) return false;
		// If the sprite already overlaps a probe tile or another sprite before moving, it is
		// nudged once by (-offsetX, -offsetY), which with the defaults 0 and 1 is one pixel back
		// on y. The check runs on layer 0 and uses the masked sprite test, since probeMask is
		// non-negative.
		if(this.collides(pSpriteid, this.probeMask, this.probeMask, this.probeMask, 0, this.probeTile)){
			this.sprites[pSpriteid].moveBy(-this.offsetX, -this.offsetY);
			GameUtil.log("Anti Cut Body !");
		}
		// The same one-time nudge for step tiles, only when layer 0 has stepEnabled. Both nudges
		// can apply in one call, moving the sprite twice.
		if(this.layers[0].stepEnabled && this.hitsTile(pSpriteid, this.stepMask, 0, this.stepTile)){
			this.sprites[pSpriteid].moveBy(-this.offsetX, -this.offsetY);
			GameUtil.log("Anti Cut Step !");
		}
		// Both nudges above still happen for a zero move. Returning here also keeps abs below
		// nonzero, so the two divisions cannot divide by zero.
		if(dx == 0 && dy == 0) return false;
		this.sprites[pSpriteid].moveBy(dx, dy);
		// Tries the whole move at once. A tile of -1 means any positive tile counts, and a
		// negative mode selects the plain sprite test. If nothing is hit, the full move
		// stands.
		if(!this.collides(pSpriteid, this.probeMask, this.probeMask, -1, 0, -1)){
			return false;
		}
		// Blocked: undo the move and advance one step at a time until something is hit
		this.sprites[pSpriteid].moveBy(-dx, -dy);
		// The step is the move divided by its larger magnitude, and the loop runs that many times.
		// Example: dx = -6, dy = 0 gives abs = 6 and a step of (-1, 0); dx = dy = 4 gives a step
		// of (1, 1) for four rounds.
		int abs = Math.abs(dx);
        int abs2 = Math.abs(dy);
        if (abs <= abs2) {
            abs = abs2;
        }
        dx /= abs;
        dy /= abs;
        for (int i = 0; i < abs; ++i) {
            this.sprites[pSpriteid].moveBy(dx, dy);
            // These tests are narrower than the full-move test: the tile value must equal probeTile,
            // and the sprite test is masked. All steps can therefore pass, and the method returns
            // false with the whole move applied.
            if (this.hitsTile(pSpriteid, this.probeMask, 0, this.probeTile) || this.collidesSprite(pSpriteid, this.probeMask, this.probeMask, this.probeMask) || (this.layers[0].stepEnabled && this.hitsTile(pSpriteid, this.stepMask, 0, this.stepTile)) || (this.sprites[pSpriteid].landsOnSprites && this.collidesSprite(pSpriteid, this.stepMask, this.stepMask, this.stepMask))) {
                // The step that hit is undone, so the sprite rests one step short of the contact.
                // In the dx = -6 example, a hit on the fourth step leaves it 3 pixels left of
                // where the loop began.
                this.sprites[pSpriteid].moveBy(-dx, -dy);
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Runs the tile test on the given layer first and reaches the sprite scan only when no tile is
	 * hit. mask1 serves both tests, while mask2 and mode go only to the sprite scan.
	 */
	public final boolean collides(int pSpriteid, int mask1, int mask2, int mode, int layer, int tile) {
		return this.hitsTile(pSpriteid, mask1, layer, tile) || this.collidesSprite(pSpriteid, mask1, mask2, mode);
	}
	
	/**
	 * Unlike collidesSprite, this checks neither interactive nor a nonzero mask. A non-negative
	 * mode selects the masked test, a negative one the plain sprite test.
	 */
	public final boolean overlaps(int spriteA, int maskA, int spriteB, int maskB, int mode) {
		return this.sprites[spriteA].collidable && this.sprites[spriteB].collidable && (mode >= 0 && Sprite.collidesMasked(this.sprites[spriteA], maskA, this.sprites[spriteB], maskB) || (mode < 0 && Sprite.collidesWithSprite(this.sprites[spriteA], maskA, this.sprites[spriteB], maskB)));
	}

	/**
	 * Uses viewport 0 and layer 0 whatever bodyIndex and layerIndex say. A target within one view
	 * width and one view height of the current corner is reached with a single scrollBy. A farther
	 * one on either axis is reached by one-pixel scrollBy calls, all vertical steps first and then
	 * all horizontal. Example: viewX 0, viewWidth 240 and target x 500 give 500 calls of +1 on x.
	 */
	public final void scrollTo(int bodyIndex, int layerIndex, int x, int y) {
		int dirX = 1;
		int dirY = 1;
		int dx = x - this.bodies[0].viewX;
		int dy = y - this.bodies[0].viewY;
		if (Math.abs(dx) <= this.bodies[0].viewWidth && Math.abs(dy) <= this.bodies[0].viewHeight) {
			this.scrollBy(0, 0, dx, dy);
		} else {
			int bx = this.bodies[0].viewX;
			int by = this.bodies[0].viewY;
			// dirX and dirY stay 1 when the target equals the current position on that axis, but
			// then crx or cry is 0 and that loop does nothing.
			if (x > bx) {
				dirX = 1;
			}
			if (x < bx) {
				dirX = -1;
			}
			if (y > by) {
				dirY = 1;
			}
			if (y < by) {
				dirY = -1;
			}
			int crx = Math.abs(x - bx);
			int cry = Math.abs(y - by);
			// A step past the layer edge is clamped to zero inside scrollBy, which then returns at
			// once, so the view stops at the edge while the loop keeps counting.
			for (int i = 0; i < cry; i++) {
				this.scrollBy(0, 0, 0, dirY);
			}
			for (int l = 0; l < crx; l++) {
				this.scrollBy(0, 0, dirX, 0);
			}
		}
	}

	/**
	 * Paints the given array, not this.sprites, through viewport 0. The clip is narrowed to the
	 * viewport's screen rectangle and restored at the end, so the caller's clip is unchanged
	 * afterwards.
	 */
	public final void drawSprites(Graphics g, int index, Sprite[] sprites) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.setClip(this.bodies[0].screenX, this.bodies[0].screenY, this.bodies[0].viewWidth, this.bodies[0].viewHeight);
		// Sprites are drawn from the last index to the first, so index 0 is painted last. A sprite
		// counts as visible when any part of its frame box falls inside the view: x must lie
		// strictly between viewX - frameWidth and viewX + viewWidth, and y likewise. enabled is
		// rewritten on every call, true for visible sprites and false for the rest.
		for (int i = sprites.length - 1; i >= 0; i--) {
			if (sprites[i].x < this.bodies[0].viewX + this.bodies[0].viewWidth
					&& sprites[i].x > this.bodies[0].viewX - sprites[i].frameWidth && sprites[i].y < this.bodies[0].viewY + this.bodies[0].viewHeight
					&& sprites[i].y > this.bodies[0].viewY - sprites[i].frameHeight) {
				sprites[i].enabled = true;
				// The offset is screenX - viewX. With viewX 100 and screenX 8 it is -92, so a
				// sprite at x 150 plus the offset gives 58.
				sprites[i].offsetX = -this.bodies[0].viewX + this.bodies[0].screenX;
				sprites[i].offsetY = -this.bodies[0].viewY + this.bodies[0].screenY;
				sprites[i].paintSprites(g);
				// With useColorKey set, collision shapes are also painted, in clearColor.
				if (this.useColorKey) {
					sprites[i].paintCollisions(g, this.clearColor);
				}
			} else {
				sprites[i].enabled = false;
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * tile selects which cells count. A positive value matches that exact collision value. A
	 * negative value matches any positive value. Zero never matches.
	 */
	public final boolean hitsTile(int pSpriteid, int mask1, int layer, int tile) {
		// Only sprites with solid set and a nonzero mask are tested. lx and ly are the cell under
		// the corner of the mask1 box, and rw and rh take the box size in tiles plus two to cover
		// a box that straddles cell borders. Example: tileWidth 16, box x 8 and width 16 give lx 0
		// and rw = 15 / 16 + 2 = 2, the two columns covering pixels 8 to 23.
		if (this.sprites[pSpriteid].solid && this.sprites[pSpriteid].collisionMasks[mask1] != 0) {
			int lx = (this.sprites[pSpriteid].x + this.sprites[pSpriteid].collisionXs[mask1]) / this.layers[layer].tileWidth;
			int ly = (this.sprites[pSpriteid].y + this.sprites[pSpriteid].collisionYs[mask1]) / this.layers[layer].tileHeight;
			int rw = (this.sprites[pSpriteid].collisionWs[mask1] - 1) / this.layers[layer].tileWidth + 2;
			int rh = (this.sprites[pSpriteid].collisionHs[mask1] - 1) / this.layers[layer].tileHeight + 2;
			for (int y = ly; y < ly + rh; y++) {
				for (int x = lx; x < lx + rw; x++) {
					// Cells outside the layer are skipped, so a box partly off the map is still
					// tested on the cells it does cover. Integer division truncates toward zero,
					// so a box at x -8 with tileWidth 16 gets lx 0.
					if (x >= 0 && x <= this.layers[layer].cells[0].length - 1 && y >= 0 && y <= this.layers[layer].cells.length - 1) {
						if ((tile <= 0 || this.layers[layer].collisionMap[y][x] != tile) && (tile >= 0 || this.layers[layer].collisionMap[y][x] <= 0)) continue;
						// A cell counts only when the sprite's mask shares a bit with tileMasks
						// for that cell's value. It then needs the sprite box to meet the tile's
						// own box, placed at the cell corner plus boxX and boxY for that value.
						if ((this.sprites[pSpriteid].collisionMasks[mask1] & this.layers[layer].tileMasks[this.layers[layer].collisionMap[y][x]]) == 0) continue;
						if (Sprite.collidesWithRect(this.sprites[pSpriteid], mask1, this.layers[layer].tileWidth * x + this.layers[layer].boxX[this.layers[layer].collisionMap[y][x]],
								this.layers[layer].tileHeight * y + this.layers[layer].boxY[this.layers[layer].collisionMap[y][x]], this.layers[layer].boxWidth[this.layers[layer].collisionMap[y][x]],
								this.layers[layer].boxHeight[this.layers[layer].collisionMap[y][x]])) return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Moves one viewport's view by (dx, dy), clamped to the layer's pixel size. For a buffered
	 * viewport it then tracks the drift inside the buffer and redraws the tile strips that the
	 * shift uncovered. A zero request returns at once; a request clamped to zero still recomputes
	 * srcX and srcY but shifts nothing.
	 */
	public final void scrollBy(int bodyIndex, int layer, int dx, int dy) {
		int ax;
		int ay;
		if (dx == 0 && dy == 0) { return; }
		// Keep the view inside the layer
		if ((ax = this.bodies[bodyIndex].viewX + dx) < 0) {
			dx = 0 - this.bodies[bodyIndex].viewX;
		} else if (ax + this.bodies[bodyIndex].viewWidth > this.layers[layer].getPixelWidth()) {
			dx = this.layers[layer].getPixelWidth() - this.bodies[bodyIndex].viewWidth - this.bodies[bodyIndex].viewX;
		}
		if ((ay = this.bodies[bodyIndex].viewY + dy) < 0) {
			dy = 0 - this.bodies[bodyIndex].viewY;
		} else if (ay + this.bodies[bodyIndex].viewHeight > this.layers[layer].getPixelHeight()) {
			dy = this.layers[layer].getPixelHeight() - this.bodies[bodyIndex].viewHeight - this.bodies[bodyIndex].viewY;
		}
		this.bodies[bodyIndex].viewX += dx;
		this.bodies[bodyIndex].viewY += dy;
		if (this.bodies[bodyIndex].hasBuffer) {
			// Moving right by dx adds dx to leftSlack and takes it from rightSlack, and likewise
			// on y. A slack below zero triggers the column or row shift below.
			this.bodies[bodyIndex].leftSlack += dx;
			this.bodies[bodyIndex].rightSlack -= dx;
			this.bodies[bodyIndex].topSlack += dy;
			this.bodies[bodyIndex].bottomSlack -= dy;
			// Shift counts are reset on each call, so the redraw below uses only this call's
			// shifts.
			this.bodies[bodyIndex].shiftCols = (short) 0;
			this.bodies[bodyIndex].shiftRows = (short) 0;
			// srcX and srcY are the view position modulo the buffer size, kept non-negative
			// because Java's % keeps the sign of the dividend. viewX 300 with bufferWidth 256
			// gives 44, and viewX -10 gives 256 + (-10) = 246.
			this.bodies[bodyIndex].srcX = (short) (this.bodies[bodyIndex].viewX >= 0 ? this.bodies[bodyIndex].viewX % this.bodies[bodyIndex].bufferWidth : this.bodies[bodyIndex].bufferWidth + this.bodies[bodyIndex].viewX % this.bodies[bodyIndex].bufferWidth);
			this.bodies[bodyIndex].srcY = (short) (this.bodies[bodyIndex].viewY >= 0 ? this.bodies[bodyIndex].viewY % this.bodies[bodyIndex].bufferHeight : this.bodies[bodyIndex].bufferHeight + this.bodies[bodyIndex].viewY % this.bodies[bodyIndex].bufferHeight);
			// A negative slack is paid back in whole tiles, one more than the overrun divides
			// into. rightSlack -3 with tileWidth 16 shifts 1 column, leaving rightSlack 13 and
			// leftSlack 16 lower; rightSlack -20 shifts 2 columns. mapCol and bufferCol advance
			// together, bufferCol through wrapCol.
			if (this.bodies[bodyIndex].rightSlack < 0) {
				this.bodies[bodyIndex].dirtyRight = true;
				this.bodies[bodyIndex].shiftCols = (short) (Math.abs(this.bodies[bodyIndex].rightSlack) / this.bodies[bodyIndex].tileWidth + 1);
				this.bodies[bodyIndex].mapCol += this.bodies[bodyIndex].shiftCols;
				this.bodies[bodyIndex].bufferCol = (short) this.bodies[bodyIndex].wrapCol(this.bodies[bodyIndex].bufferCol + this.bodies[bodyIndex].shiftCols);
				this.bodies[bodyIndex].leftSlack -= this.bodies[bodyIndex].tileWidth * this.bodies[bodyIndex].shiftCols;
				this.bodies[bodyIndex].rightSlack += this.bodies[bodyIndex].tileWidth * this.bodies[bodyIndex].shiftCols;
			}
			// The left, bottom and top cases mirror the right case, with the signs reversed or on
			// rows.
			if (this.bodies[bodyIndex].leftSlack < 0) {
				this.bodies[bodyIndex].dirtyLeft = true;
				this.bodies[bodyIndex].shiftCols = (short) (Math.abs(this.bodies[bodyIndex].leftSlack) / this.bodies[bodyIndex].tileWidth + 1);
				this.bodies[bodyIndex].mapCol -= this.bodies[bodyIndex].shiftCols;
				this.bodies[bodyIndex].bufferCol = (short) this.bodies[bodyIndex].wrapCol(this.bodies[bodyIndex].bufferCol - this.bodies[bodyIndex].shiftCols);
				this.bodies[bodyIndex].leftSlack += this.bodies[bodyIndex].tileWidth * this.bodies[bodyIndex].shiftCols;
				this.bodies[bodyIndex].rightSlack -= this.bodies[bodyIndex].tileWidth * this.bodies[bodyIndex].shiftCols;
			}
			if (this.bodies[bodyIndex].bottomSlack < 0) {
				this.bodies[bodyIndex].dirtyBottom = true;
				this.bodies[bodyIndex].shiftRows = (short) (Math.abs(this.bodies[bodyIndex].bottomSlack) / this.bodies[bodyIndex].tileHeight + 1);
				this.bodies[bodyIndex].mapRow += this.bodies[bodyIndex].shiftRows;
				this.bodies[bodyIndex].bufferRow = (short) this.bodies[bodyIndex].wrapRow(this.bodies[bodyIndex].bufferRow + this.bodies[bodyIndex].shiftRows);
				this.bodies[bodyIndex].topSlack -= this.bodies[bodyIndex].tileHeight * this.bodies[bodyIndex].shiftRows;
				this.bodies[bodyIndex].bottomSlack += this.bodies[bodyIndex].tileHeight * this.bodies[bodyIndex].shiftRows;
			}
			if (this.bodies[bodyIndex].topSlack < 0) {
				this.bodies[bodyIndex].dirtyTop = true;
				this.bodies[bodyIndex].shiftRows = (short) (Math.abs(this.bodies[bodyIndex].topSlack) / this.bodies[bodyIndex].tileHeight + 1);
				this.bodies[bodyIndex].mapRow -= this.bodies[bodyIndex].shiftRows;
				this.bodies[bodyIndex].bufferRow = (short) this.bodies[bodyIndex].wrapRow(this.bodies[bodyIndex].bufferRow - this.bodies[bodyIndex].shiftRows);
				this.bodies[bodyIndex].topSlack += this.bodies[bodyIndex].tileHeight * this.bodies[bodyIndex].shiftRows;
				this.bodies[bodyIndex].bottomSlack -= this.bodies[bodyIndex].tileHeight * this.bodies[bodyIndex].shiftRows;
			}
		}
		// Redraw the tile strips that scrolled into the buffer
		if (this.bodies[bodyIndex].hasBuffer) {
			Graphics g = this.bodies[bodyIndex].buffer;
			int sx1;
			int sy1;
			int left;
			int top;
			int xoff;
			int yoff;
			// Right strip: the shiftCols newest map columns, ending at mapCol + bufferCols - 1,
			// are drawn into the buffer columns just before bufferCol, each passed through
			// wrapCol, across all bufferRows rows.
			if (this.bodies[bodyIndex].dirtyRight) {
				left = this.bodies[bodyIndex].shiftCols;
				yoff = this.bodies[bodyIndex].bufferRows;
				xoff = this.bodies[bodyIndex].mapCol + this.bodies[bodyIndex].bufferCols - this.bodies[bodyIndex].shiftCols;
				top = this.bodies[bodyIndex].mapRow;
				sx1 = this.bodies[bodyIndex].bufferCol - this.bodies[bodyIndex].shiftCols;
				sy1 = this.bodies[bodyIndex].bufferRow;
				for (int xoffset = 0; xoffset < left; xoffset++) {
					for (int y1 = 0; y1 < yoff; y1++) {
						if (!this.useColorKey) {
							this.layers[layer].drawTile(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset),
									this.bodies[bodyIndex].wrapRow(sy1 + y1));
						} else {
							this.layers[layer].drawTileTinted(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset), 
									this.bodies[bodyIndex].wrapRow(sy1 + y1), this.fillColor);
						}
					}
				}
				// Each dirty flag is cleared right after its strip is drawn, and flags are set
				// only inside the buffered branch above, so none outlives the call.
				this.bodies[bodyIndex].dirtyRight = false;
			}
			if (this.bodies[bodyIndex].dirtyLeft) {
				left = this.bodies[bodyIndex].shiftCols;
				yoff = this.bodies[bodyIndex].bufferRows;
				xoff = this.bodies[bodyIndex].mapCol;
				top = this.bodies[bodyIndex].mapRow;
				// Left strip: the first shiftCols map columns from mapCol go to buffer columns
				// starting at bufferCol + spanCols + 1, wrapped.
				sx1 = this.bodies[bodyIndex].bufferCol + this.bodies[bodyIndex].spanCols + 1;
				sy1 = this.bodies[bodyIndex].bufferRow;
				for (int xoffset = 0; xoffset < left; xoffset++) {
					for (int y1 = 0; y1 < yoff; y1++) {
						if (!this.useColorKey) {
							this.layers[layer].drawTile(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset),
									this.bodies[bodyIndex].wrapRow(sy1 + y1));
						} else {
							this.layers[layer].drawTileTinted(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset), 
									this.bodies[bodyIndex].wrapRow(sy1 + y1), this.fillColor);
						}
					}
				}
				this.bodies[bodyIndex].dirtyLeft = false;
			}
			if (this.bodies[bodyIndex].dirtyBottom) {
				// In the bottom and top passes the variables swap roles: left holds the row count
				// shiftRows and yoff the column count bufferCols, so the outer loop walks columns
				// and the inner one walks rows.
				left = this.bodies[bodyIndex].shiftRows;
				yoff = this.bodies[bodyIndex].bufferCols;
				xoff = this.bodies[bodyIndex].mapCol;
				// Bottom strip: the shiftRows newest rows, ending at mapRow + bufferRows - 1, go
				// to the buffer rows just before bufferRow.
				top = this.bodies[bodyIndex].mapRow + this.bodies[bodyIndex].bufferRows - this.bodies[bodyIndex].shiftRows;
				sx1 = this.bodies[bodyIndex].bufferCol;
				sy1 = this.bodies[bodyIndex].bufferRow - this.bodies[bodyIndex].shiftRows;
				for (int xoffset = 0; xoffset < yoff; xoffset++) {
					for (int y1 = 0; y1 < left; y1++) {
						if (!this.useColorKey) {
							this.layers[layer].drawTile(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset),
									this.bodies[bodyIndex].wrapRow(sy1 + y1));
						} else {
							this.layers[layer].drawTileTinted(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset), 
									this.bodies[bodyIndex].wrapRow(sy1 + y1), this.fillColor);
						}
					}
				}
				this.bodies[bodyIndex].dirtyBottom = false;
			}
			if (this.bodies[bodyIndex].dirtyTop) {
				left = this.bodies[bodyIndex].shiftRows;
				yoff = this.bodies[bodyIndex].bufferCols;
				xoff = this.bodies[bodyIndex].mapCol;
				top = this.bodies[bodyIndex].mapRow;
				sx1 = this.bodies[bodyIndex].bufferCol;
				// Top strip: rows from mapRow go to buffer rows starting at bufferRow + spanRows +
				// 1, wrapped.
				sy1 = this.bodies[bodyIndex].bufferRow + this.bodies[bodyIndex].spanRows + 1;
				for (int xoffset = 0; xoffset < yoff; xoffset++) {
					for (int y1 = 0; y1 < left; y1++) {
						if (!this.useColorKey) {
							this.layers[layer].drawTile(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset),
									this.bodies[bodyIndex].wrapRow(sy1 + y1));
						} else {
							this.layers[layer].drawTileTinted(g, xoff + xoffset, 
									top + y1, this.bodies[bodyIndex].wrapCol(sx1 + xoffset), 
									this.bodies[bodyIndex].wrapRow(sy1 + y1), this.fillColor);
						}
					}
				}
				this.bodies[bodyIndex].dirtyTop = false;
			}
		}
	}

	/**
	 * fillColor tints tiles drawn into buffers and clearColor colors painted collision shapes,
	 * each only while useColorKey is set.
	 */
	public int fillColor = -65536;
	public int clearColor = -65536;
	public boolean useColorKey = false;


	/**
	 * These arrays are indexed directly by the ids the methods take, with no range checks. Several
	 * methods use layers[0] or bodies[0] outright, whatever ids are passed.
	 */
	public TileLayer[] layers;
	public Viewport[] bodies;
	public Sprite[] sprites;


	public int frame;


	/**
	 * tryMove applies this as (-offsetX, -offsetY) when a sprite starts a move already embedded.
	 */
	public short offsetX = 0;
	public short offsetY = 1;


	/**
	 * probeMask and stepMask are mask indices into the sprite's collision arrays. probeTile and
	 * stepTile are the tile collision values matched against them.
	 */
	private short probeMask = 1;
	/**
	 * tryMove also passes probeMask and stepMask as the sprite test mode, so while they stay
	 * non-negative the stepwise checks use the masked test.
	 */
	private short probeTile = 1;
	private short stepMask = 2;
	private short stepTile = 2;

	/**
	 * Leaves layers, bodies and sprites null. They must be assigned before any method here runs,
	 * since each method indexes them directly.
	 */
	public CollisionWorld() {
		this.useColorKey = false;
	}

}
