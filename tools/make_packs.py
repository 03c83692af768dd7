#!/usr/bin/env python3
"""Writes the placeholder image packs (src/main/resources/image/*.bin) and map layers
(src/main/resources/map/*.bin): flat coloured boxes, no pictures. The file formats are described
at the top of src/main/java/unnamed/SpriteSheet.java.

Usage, from anywhere: python3 tools/make_packs.py

Every sequence id 0..503 exists. The ones listed in SEQS below are shaped for their callers; the
rest are spares (see spare()) until someone gives them a line of their own. To move a sequence
to another pack, change its pack name here and run the script again.
"""
import os
import random
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
LAST_ID = 503

# frames get global ids in this pack order
PACKS = ['bz', 'Enemy-1', 'Enemy-2', 'GameInterface', 'GameInterface_big', 'TouXiang1', 'TouXiang2',
         'FlashLaser', 'renwushibai', 'wz2', 'caidan', 'menu', 'zj1', 'ShenDun-1', 'zj2-1', 'Phoenix', 'MoRi',
         'YunShu', 'boss2', 'bossgd', 'boss3', 'ShaMoBaoLei', 'bossls', 'MoRiBoss',
         'bs1', 'bs2', 'bs3', 'bs4', 'sunhui',
         'map_1_1', 'map_1_2', 'map_1_3', 'cloud', 'map2', 'map3', 'map4', 'map5-1', 'map5-2',
         'map6', 'map7', 'map9', 'map9-2']

FILLED, OUTLINE, INVISIBLE, FLAT = 0, 1, 2, 3

SEQS = {}


def seq(ids, pack, kind, count, size, rgb, origin='centre', rects=None, styles=None):
    """kind: unit (collision box, point sets 0-9 and 20), shot (point sets 0-9 at the centre),
    ui (no sets) or layout (invisible, rect set 0 = rects). size is (w, h) or one per frame;
    rgb is one colour (shaded per frame) or one per frame; origin: centre, topleft, bottomleft,
    topcentre. A unit's rects, where given, replace its collision box."""
    styles = [INVISIBLE] if kind == 'layout' else styles or [FILLED]
    for n, i in enumerate([ids] if isinstance(ids, int) else ids):
        SEQS[i] = dict(pack=pack, kind=kind, count=count, size=size, origin=origin, rects=rects,
                       styles=styles, rgb=rgb if isinstance(rgb, list) else shade(rgb, 1 - 0.06 * (n % 4)))


def pick(value, k):
    """frame k's entry of a per-frame list, or the one value for all frames"""
    return value[k % len(value)] if isinstance(value, list) else value


def shade(rgb, f):
    return (min(255, int((rgb >> 16 & 255) * f)) << 16 | min(255, int((rgb >> 8 & 255) * f)) << 8
            | min(255, int((rgb & 255) * f)))


# ---- effects (bz) and enemies, shots, towers, bosses (Enemy-1, Enemy-2, FlashLaser)
seq([184, 186, 187, 191], 'bz', 'shot', 2, (10, 10), 0xFF9933)
seq(189, 'bz', 'shot', 4, [(8, 8), (12, 12), (16, 16), (12, 12)], 0xFFFFAA)
# explosion; at least as long as any pose or death sequence played with it
seq(190, 'bz', 'shot', 6, [(16, 16), (24, 24), (32, 32), (40, 40), (40, 40), (32, 32)],
    [0xFFEE66, 0xFFAA33, 0xFF6622, 0xDD3311, 0x992211, 0x551111])
seq(range(0, 8), 'Enemy-1', 'unit', 2, (24, 24), 0xCC3333)        # Scout, one per direction
seq([27, 28, 29, 30, 80, 95, 96, 98, 106], 'Enemy-1', 'shot', 2, (8, 8), 0xFFFF66)
seq([45, 93], 'Enemy-1', 'shot', 2, (8, 14), 0xFFCC66)
seq([50, 58], 'Enemy-1', 'shot', 2, (10, 10), 0x66FFFF)
seq(48, 'Enemy-1', 'unit', 4, (28, 24), 0xDD7722)                 # Raider
seq(51, 'Enemy-1', 'unit', 4, (16, 16), 0x33AAAA)                 # Drone
seq(92, 'Enemy-1', 'unit', 4, (24, 24), 0xCC44CC)                 # Stalker
seq([64, 66, 68, 70, 72, 74, 76, 79], 'Enemy-1', 'shot', 2, (10, 10), 0x88FF88)
seq(range(114, 122), 'Enemy-1', 'shot', 2, [(6, 6), (8, 8)], 0xFFFF99)
seq(range(122, 146), 'Enemy-1', 'shot', 2, (10, 10), 0xFF88FF)   # three sets of 8 directions
seq([146, 147], 'Enemy-1', 'shot', 2, (12, 12), 0xFFFFFF)
seq(164, 'Enemy-2', 'unit', 6, (96, 64), 0x8833AA)               # MultiPartBoss, >= len(190)
seq(211, 'Enemy-2', 'shot', 2, (10, 10), 0xFFDD55)
seq(list(range(214, 218)) + list(range(226, 234)), 'Enemy-2', 'shot', 2, (10, 10), 0xAAFF55)
seq([212, 213, 240] + list(range(218, 226)) + [234, 235], 'Enemy-2', 'unit', 2, (28, 28), 0x996633)
seq([236, 237, 416, 417, 420, 422], 'Enemy-2', 'unit', 2, (32, 32), 0x886644)    # Tower rows
seq([238, 418, 421, 423], 'Enemy-2', 'shot', 4, [(28, 28), (24, 24), (20, 20), (16, 16)], 0x553322)
seq(range(402, 408), 'Enemy-2', 'unit', 2, (24, 24), 0x99CC33)   # Wasp
seq(range(427, 437), 'Enemy-2', 'shot', 2, (10, 10), 0xFF6666)
seq(range(437, 452), 'Enemy-2', 'unit', 3, (40, 40), 0xAA2222)   # Gunship poses
seq([462, 463], 'Enemy-2', 'unit', 4, (40, 40), 0x882222)        # Gunship side change
seq(range(464, 474), 'Enemy-2', 'unit', 3, (36, 36), 0x3366CC)   # Bomber poses
seq([458, 459, 460, 475], 'FlashLaser', 'shot', 2, (12, 40), 0x99FFFF)
for kind, rgb in enumerate([0xFFEE44, 0xEEBB22, 0xFF4444, 0xFFFF99]):  # Pickup kinds, blinking
    seq(500 + kind, 'Enemy-2', 'shot', 2, (20, 20) if kind == 3 else (14, 14), rgb, styles=[FILLED, OUTLINE])

# ---- player ships; the idle sequence blinks for the invincible time
seq(99, 'zj1', 'unit', 2, (32, 32), 0x3399FF, styles=[FILLED, OUTLINE])
seq(range(100, 105), 'zj1', 'unit', 3, (32, 32), 0x3399FF)
seq(81, 'Phoenix', 'unit', 2, (32, 32), 0xFF7733, styles=[FILLED, OUTLINE])
seq([82, 84, 85, 86, 87], 'Phoenix', 'unit', 3, (32, 32), 0xFF7733)
seq([94, 88, 89, 90, 91], 'Phoenix', 'unit', 3, (32, 32), 0xFFCC33)
seq(83, 'Phoenix', 'unit', 4, (32, 32), 0xFFAA33)

# ---- play screen: HUD, portraits, game over, pause menu labels
seq(375, 'GameInterface', 'ui', 1, (120, 20), 0x334466, origin='topleft')       # hudTop
seq(376, 'GameInterface', 'layout', 1, (120, 20), 0, rects=[(36, 6, 78, 8)])     # health bar place
seq(377, 'GameInterface', 'ui', 1, (78, 8), 0xDD2222, origin='topleft')         # health bar
seq(357, 'GameInterface', 'ui', 1, (112, 16), 0x334466, origin='bottomleft')    # hudBottom
seq(358, 'GameInterface', 'ui', 1, (10, 10), 0x3399FF)                          # life icon
seq(range(369, 373), 'GameInterface_big', 'ui', 4, (64, 24),
    [0x336633, 0x336666, 0x663366, 0x666633], origin='topleft')                 # power level icons
seq(373, 'GameInterface_big', 'ui', 1, (40, 6), 0xFFDD33, origin='topleft')     # energy bar
seq(374, 'GameInterface_big', 'layout', 1, (64, 24), 0, rects=[(20, 12, 40, 6)])  # its place
seq(range(293, 299), 'TouXiang1', 'ui', 1, (28, 28), 0xCC9966)                 # speaker portraits
seq(range(299, 304), 'TouXiang2', 'ui', 1, (28, 28), 0x9999CC)
seq(292, 'renwushibai', 'ui', 9, [(80, 20), (100, 25), (120, 30), (140, 35), (160, 40), (160, 40), (160, 40), (160, 40), (160, 40)], 0xAA2222)
seq(range(342, 349), 'wz2', 'ui', 1, (100, 18), 0xDDDDDD)                       # pause menu labels
seq(range(261, 265), 'menu', 'ui', 1, (100, 18), 0xDDDDDD)                      # main menu labels
seq(266, 'menu', 'ui', 1, (240, 320), 0x1A2A44)                                 # main menu background

# ---- menus, laid out for 240x320; layout rects are relative to the screen centre
seq(260, 'caidan', 'ui', 4, (130, 28), [0x444466, 0x555588, 0x6666AA, 0x7777CC])  # list item
seq(265, 'caidan', 'layout', 1, (240, 320), 0, rects=[(-120, -160, 240, 320)])    # background area
seq(287, 'caidan', 'ui', 1, (240, 320), 0x1A1A33)                                 # background
seq([276, 277], 'caidan', 'ui', 1, (36, 44), 0x446688, origin='topcentre')        # corner art
seq(290, 'caidan', 'ui', 1, (224, 300), 0x6688AA, styles=[OUTLINE])               # level panel
# level select: the centres of the 9 levels, then the title area
seq(291, 'caidan', 'layout', 1, (240, 320), 0,
    rects=[(x, y, 40, 40) for y in (-120, -60, 0) for x in (-70, 0, 70)] + [(-100, 40, 200, 56)])
seq(284, 'caidan', 'ui', 9, (120, 16), [shade(0x5599DD, 1 - 0.07 * i) for i in range(9)])  # titles
seq(285, 'caidan', 'ui', 3, (44, 44), [0x33FF33, 0x66FF66, 0x99FF99], styles=[OUTLINE] * 3)  # cursor
seq(286, 'caidan', 'ui', 6, (48, 12), [0xFFDD33, 0xDDDD55, 0xBBBB77, 0x999999, 0x777777, 0x555555])
seq(289, 'caidan', 'ui', 1, (36, 36), 0x555555)                                  # locked level
seq(range(305, 317), 'caidan', 'ui', 2, (120, 24), [0x555555, 0x3377AA])          # locked, unlocked
seq(range(317, 321), 'caidan', 'ui', 3, (80, 80), 0x447799)                      # chapter icons
seq(range(321, 324), 'caidan', 'ui', 1, (40, 14), 0xAAAACC)                      # rating labels
seq([324, 325], 'caidan', 'ui', 2, (12, 20), [0xCCCCCC, 0x33FF33])               # arrows, pressed
seq(327, 'caidan', 'ui', 6, (30, 14), [shade(0x33CC33, 0.4 + 0.12 * i) for i in range(6)])
seq(328, 'caidan', 'ui', 1, (40, 12), 0xAA3333)                                  # lock
seq(329, 'caidan', 'ui', 1, (236, 316), 0x6688AA, styles=[OUTLINE])              # chapter frame
seq(330, 'caidan', 'layout', 1, (240, 320), 0,
    rects=[(-110, -20, 130, 130), (30, -20, 80, 130), (-60, -140, 120, 100)])    # list, ratings, icon
seq(range(350, 354), 'caidan', 'ui', 1, (24, 24), 0x888888)                      # slide corner icons
seq([390, 391, 392, 394, 395, 396], 'caidan', 'ui', 1, (80, 16), 0xAAAACC)       # result labels
seq(397, 'caidan', 'ui', 10, (10, 14), [shade(0xFFFFFF, 1 - 0.06 * i) for i in range(10)])  # digits
seq(398, 'caidan', 'ui', 1, (60, 20), 0x777799)
seq(399, 'caidan', 'ui', 1, (8, 14), 0xCCCCCC)                                   # separator
seq(401, 'caidan', 'ui', 1, (240, 320), 0x1A1A33)                                # results background

# ---- ground enemies, bosses' carriers, their guns and the unit types known by name
seq(range(476, 484), 'Enemy-2', 'unit', 2, (28, 28), 0x997744)   # GroundEnemy shared sets 0..7
seq(range(484, 491), 'Enemy-2', 'unit', 3, (26, 26), 0xCC6699)   # types 4, 5, 6, 7, 11, 12, 15
seq(491, 'Enemy-2', 'unit', 2, (120, 72), 0x667788, rects=[])    # Fortress, guns on point set 7; no box:
#   it has no stats and cannot be beaten, so shots go through it to its guns
seq(492, 'Enemy-2', 'unit', 2, (96, 56), 0x556699)               # Mothership, guns on set 7
seq(493, 'Enemy-2', 'unit', 3, (36, 36), 0xBB5555)               # EscortGroup leader
seq(494, 'Enemy-2', 'unit', 2, (14, 14), 0x66CCFF)               # Bomber's Trail pod
seq(range(495, 498), 'Enemy-2', 'unit', 2, (16, 16), 0x888855)   # Fortress and Mothership guns
seq(range(498, 500), 'Enemy-2', 'unit', 2, (20, 20), 0x55AA55)   # chain Segments

# ---- the shield and phantom ships, the shield, the basic ship's orbiting bombs
seq(105, 'zj1', 'shot', 2, (14, 14), 0x66DDFF)                                    # Shot (bomb)
seq(107, 'zj2-1', 'unit', 2, (32, 32), 0x33CC77, styles=[FILLED, OUTLINE])       # ShieldFighter idle
seq(range(108, 113), 'zj2-1', 'unit', 3, (32, 32), 0x33CC77)                     # its poses
seq(113, 'ShenDun-1', 'ui', 3, [(44, 44), (46, 46), (48, 48)], 0x99FFDD, styles=[OUTLINE])  # shield
seq(148, 'MoRi', 'unit', 2, (32, 32), 0x9966FF, styles=[FILLED, OUTLINE])         # PhantomFighter idle
seq(range(149, 154), 'MoRi', 'unit', 3, (32, 32), 0x9966FF)                       # its poses

# ---- LevelScreen's decorations: clouds (Enemy) with their shadows, explosions (Explosion)
for n, size in enumerate([(72, 40), (56, 32), (88, 48)]):
    seq(408 + n, 'cloud', 'ui', 1, size, 0xEEEEFF, styles=[FLAT])                 # cloud
    seq(411 + n, 'cloud', 'ui', 1, size, 0x223344, styles=[FLAT])                 # its shadow
seq(414, 'map5-1', 'ui', 4, [(20, 20), (28, 28), (36, 36), (28, 28)], [0xFFCC33, 0xFF8822, 0xDD4411, 0xFF8822])
seq(415, 'map5-2', 'ui', 4, [(16, 16), (24, 24), (32, 32), (24, 24)], [0xFFEE66, 0xFFAA33, 0xCC3311, 0xFFAA33])


def spare(i):
    """Ids no caller names yet: UI-range ones are menu-sized, others look like a 32 px ship."""
    if 331 <= i <= 349:
        seq(i, 'wz2', 'ui', 2, (100, 18), 0xBBBBBB)
    elif 241 <= i <= 401:
        seq(i, 'caidan', 'ui', 2, (32, 16), 0x777777)
    else:
        seq(i, 'Enemy-1' if i < 200 else 'Enemy-2', 'unit', 3, (32, 32), 0x888899)


for i in range(LAST_ID + 1):
    if i not in SEQS:
        spare(i)

# ---- map tiles: 16 px frames with the origin at the top-left; layers use them by (pack, index)
TILES = {
    'map_1_1': [0x225588, 0x2A6699, 0x3377AA], 'map_1_2': [0x447733, 0x558844],
    'map_1_3': [0x777766, 0x888877], 'cloud': [0xDDDDEE, 0xEEEEFF],
    'map2': [0x335577, 0x446688, 0x556633], 'map3': [0x665544, 0x776655, 0x887766],
    'map4': [0x334433, 0x445544, 0x556655], 'map5-1': [0x886633, 0x997744, 0xAA8855],
    'map5-2': [0x553311, 0x664422], 'map6': [0xBB9955, 0xCCAA66, 0x998844],
    'map7': [0x222244, 0x333355, 0x444466], 'map9': [0x331122, 0x442233], 'map9-2': [0x553344, 0x664455],
}
# name: (pattern, tiles); base layers are patches of 5x5 cells, overlays scattered blocks
LAYERS = {
    'big_level_1_1': ('base', [('map_1_1', 0), ('map_1_1', 1), ('map_1_1', 2), ('map_1_2', 0),
                               ('map_1_2', 1), ('map_1_3', 0)]),
    'big_level_1_2': ('overlay', [('cloud', 0), ('cloud', 1)]),
    'big_level_2_1': ('base', [('map2', 0), ('map2', 1), ('map2', 2)]),
    'big_level_2_2': ('overlay', [('cloud', 0), ('cloud', 1)]),
    'big_level_3_1': ('base', [('map3', 0), ('map3', 1)]),
    'big_level_3_2': ('overlay', [('map3', 2)]),
    'big_level_4_1': ('base', [('map4', 0), ('map4', 1), ('map4', 2)]),
    'big_level_5_1': ('base', [('map5-1', 0), ('map5-1', 1), ('map5-1', 2)]),
    'big_level_5_2': ('overlay', [('map5-2', 0), ('map5-2', 1)]),
    'big_level_6_1': ('base', [('map6', 0), ('map6', 1)]),
    'big_level_6_2': ('overlay', [('map6', 2)]),
    'big_level_7_1': ('base', [('map7', 0), ('map7', 1)]),
    'big_level_7_2': ('overlay', [('map7', 2)]),
    'big_level_9_1': ('base', [('map9', 0), ('map9', 1), ('map9-2', 0), ('map9-2', 1)]),
}
COLUMNS, ROWS, TILE = 15, 200, 16


def origin_of(kind, w, h):
    return {'centre': (w // 2, h // 2), 'topleft': (0, 0), 'bottomleft': (0, h),
            'topcentre': (w // 2, 0)}[kind]


def sets_of(kind, w, h, rects):
    """(rect sets, point sets) as tuples of (set, list)."""
    if kind == 'layout':
        return ((0, tuple(rects)),), ()
    if kind == 'shot':
        return (), tuple((s, ((0, 0),)) for s in range(10))
    if kind != 'unit':
        return (), ()
    a, b = w // 2, h // 2
    points = [[(0, -b)], [(-a // 2, -b), (a // 2, -b)], [(0, -b), (-a, -b // 2), (a, -b // 2)],
              [(0, b)], [(-a, 0), (a, 0)], [(0, 0)], [(-a // 2, b), (a // 2, b)],
              [(-a * 2 // 3, -b // 2), (a * 2 // 3, -b // 2), (-a * 2 // 3, b // 2), (a * 2 // 3, b // 2),
               (0, -b * 2 // 3), (0, b * 2 // 3), (-a, 0), (a, 0)],
              [(-a, -b), (a, -b), (-a, b), (a, b)], [(0, -b), (0, 0), (0, b)]]
    wing = [(-a - 12, b // 2), (a + 12, b // 2), (-a - 24, b + 8), (a + 24, b + 8),
            (-a - 36, b + 20), (a + 36, b + 20)]  # wingman slots, even ones on the left
    core = ((-w * 3 // 8, -h * 3 // 8, w * 3 // 4, h * 3 // 4),) if rects is None else tuple(rects)
    return ((0, core),), tuple((s, tuple(p)) for s, p in enumerate(points)) + ((20, tuple(wing)),)


def shape_bytes(w, h, ox, oy, rect_sets, point_sets):
    out = struct.pack('>hhhhB', w, h, ox, oy, len(rect_sets))
    for s, rects in rect_sets:
        out += struct.pack('>BB', s, len(rects)) + b''.join(struct.pack('>hhhh', *r) for r in rects)
    out += struct.pack('>B', len(point_sets))
    for s, points in point_sets:
        out += struct.pack('>BB', s, len(points)) + b''.join(struct.pack('>hh', *p) for p in points)
    return out


def main():
    next_frame = 0
    tile_ids = {}
    os.makedirs(os.path.join(OUT, 'image'), exist_ok=True)
    os.makedirs(os.path.join(OUT, 'map'), exist_ok=True)
    for pack in PACKS:
        shapes, frames, seqs = [], [], []

        def frame(shape, style, rgb):
            nonlocal next_frame
            if shape not in shapes:
                shapes.append(shape)
            frames.append(struct.pack('>hhBi', next_frame, shapes.index(shape), style, rgb))
            next_frame += 1
            return next_frame - 1

        for i in sorted(k for k, s in SEQS.items() if s['pack'] == pack):
            s = SEQS[i]
            ids = []
            for k in range(s['count']):
                w, h = pick(s['size'], k)
                ox, oy = origin_of(s['origin'], w, h)
                rgb = pick(s['rgb'], k) if isinstance(s['rgb'], list) else shade(s['rgb'], 1 - 0.1 * (k % 3))
                shape = shape_bytes(w, h, ox, oy, *sets_of(s['kind'], w, h, s['rects']))
                ids.append(frame(shape, pick(s['styles'], k), rgb))
            seqs.append(struct.pack('>hB', i, len(ids)) + b''.join(struct.pack('>h', f) for f in ids))
        for n, rgb in enumerate(TILES.get(pack, [])):
            tile_ids[pack, n] = frame(shape_bytes(TILE, TILE, 0, 0, (), ()), FILLED if n % 2 else FLAT, rgb)
        data = (struct.pack('>h', len(shapes)) + b''.join(shapes) + struct.pack('>h', len(frames))
                + b''.join(frames) + struct.pack('>h', len(seqs)) + b''.join(seqs))
        with open(os.path.join(OUT, 'image', pack + '.bin'), 'wb') as f:
            f.write(data)
    for name, (pattern, tiles) in sorted(LAYERS.items()):
        rnd = random.Random(name)
        if pattern == 'base':
            patches = [[rnd.randrange(len(tiles)) + 1 for _ in range(COLUMNS // 5 + 1)] for _ in range(ROWS // 5 + 1)]
            cells = [[patches[r // 5][c // 5] for c in range(COLUMNS)] for r in range(ROWS)]
        else:
            cells = [[0] * COLUMNS for _ in range(ROWS)]
            for top in range(0, ROWS, 8):
                w, h, left = rnd.randint(2, 5), rnd.randint(2, 4), rnd.randrange(COLUMNS - 1)
                for r in range(top, min(ROWS, top + h)):
                    for c in range(left, min(COLUMNS, left + w)):
                        cells[r][c] = rnd.randrange(len(tiles)) + 1
        data = struct.pack('>hhhhB', COLUMNS, ROWS, TILE, TILE, len(tiles))
        data += b''.join(struct.pack('>h', tile_ids[t]) for t in tiles)
        data += bytes(c for row in cells for c in row)
        with open(os.path.join(OUT, 'map', name + '.bin'), 'wb') as f:
            f.write(data)
    print('%d frames in %d packs, %d sequences, %d layers' % (next_frame, len(PACKS), len(SEQS), len(LAYERS)))


main()
