#!/usr/bin/env python3
"""Writes the stage files /stage_1.bin .. /stage_9.bin and the ship file /leader.bin in the
layouts GameWorld.loadStage and GameWorld.loadFighters read (java.io.DataInputStream:
big-endian shorts and ints, strings as writeUTF). Run from the project root:
    python3 tools/make_stages.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

# GameData.shipTypes: basic, shield, phoenix, phantom
BASIC, SHIELD, PHOENIX, PHANTOM = '\u730e\u9e70\u6218\u673a', '\u795e\u76fe\u6218\u673a', '\u51e4\u51f0\u6218\u673a', '\u5e7b\u5f71\u6218\u673a'


class W:
    def __init__(self):
        self.b = bytearray()

    def byte(self, v):
        self.b += struct.pack('>b', v)

    def short(self, *vs):
        for v in vs:
            self.b += struct.pack('>h', v)

    def int(self, v):
        self.b += struct.pack('>i', v)

    def bool(self, v):
        self.b += b'\x01' if v else b'\x00'

    def utf(self, text):
        data = text.encode('utf-8')
        self.b += struct.pack('>H', len(data)) + data


# ---- parts shared by the records ------------------------------------------------------------

def behaviour(w, b):
    """None, ('path', param, [(x, y, wait)]), ('wait', ticks), ('orbit', cx, cy, r, a, b, c),
    ('sway', mode, limit) or ('follow', id, set, index)."""
    w.bool(b is not None)
    if b is None:
        return
    kind = b[0]
    if kind == 'path':
        w.short(0, b[1])
        w.int(len(b[2]))
        for x, y, wait in b[2]:
            w.short(x, y, wait)
    elif kind == 'wait':
        w.short(1, b[1])
    elif kind == 'orbit':
        w.short(2, *b[1:7])
    elif kind == 'sway':
        w.short(3, b[1], b[2])
    elif kind == 'follow':
        w.short(4, b[1], b[2], b[3])


def bullet(sprite, damage, health=0, beh=None, patterns=None):
    return ('bullet', sprite, health, damage, beh, patterns)


def laser(sprite, side, length, duration):
    return ('laser', sprite, side, length, duration)


def aimed(shot, speed='3', period=40, pause=15, repeats=2, pose=0):
    """One shot per point at the target, repeats times pause + 1 ticks apart, every period."""
    return dict(pose=pose, speed=speed, duration=pause, repeats=repeats, spread=None,
                period=period, points=None, shot=shot)


def spread(shot, start, step, count, speed='3', period=40, pause=10, repeats=1, pose=0):
    """count shots per point at angles start, start + step, ..."""
    return dict(pose=pose, speed=speed, duration=pause, repeats=repeats, spread=(start, step, count),
                period=period, points=None, shot=shot)


def pattern(w, p):
    w.short(p['pose'])
    w.utf(p['speed'])
    w.short(p['duration'], p['repeats'])
    w.bool(p['spread'] is None)
    if p['spread'] is not None:
        w.short(*p['spread'])
    w.bool(p['points'] is None)
    if p['points'] is None:
        w.short(p['period'])
    else:
        w.short(p['period'], len(p['points']))
        for x, y in p['points']:
            w.short(x, y)
    shot = p['shot']
    w.bool(shot[0] == 'bullet')
    if shot[0] == 'bullet':
        w.short(shot[1], shot[2], shot[3])
        behaviour(w, shot[4])
        patterns(w, shot[5])
    else:
        w.short(*shot[1:5])


def pattern_block(w, ps):
    w.int(len(ps))
    for p in ps:
        pattern(w, p)


def patterns(w, ps):
    """The optional pattern block."""
    w.bool(ps is not None)
    if ps is not None:
        pattern_block(w, ps)


def drop(w, kind):
    w.bool(kind is not None)
    if kind is not None:
        w.short(kind)
        w.utf('3')


def unit(w, uid, type_, x, y, speed, angle, stat, spawn, beh=None, ps=None, tagged=True, drop_kind=None):
    """readTaggedUnit's layout (tagged) or readUnit's."""
    w.short(uid, type_, x, y)
    w.utf(speed)
    w.short(angle, stat, spawn)
    behaviour(w, beh)
    patterns(w, ps)
    if tagged:
        drop(w, drop_kind)


# ---- stages ---------------------------------------------------------------------------------

ENEMY_SHOT = bullet(0, 5)
FAST_SHOT = bullet(1, 8)
ENEMY_LASER = laser(1, 1, 200, 20)


def air_wave(records, first_id, spawn, types):
    """A row of air units (record kind 0) entering from the top, one per type."""
    for n, type_ in enumerate(types):
        x = 30 + n * 116 // max(1, len(types) - 1) if len(types) > 1 else 88
        if n == 2:
            ps = [aimed(ENEMY_LASER, period=90, repeats=1)]
        elif n % 2 == 0:
            ps = [aimed(ENEMY_SHOT, period=60, repeats=1)]
        else:
            ps = [spread(FAST_SHOT, 60, 30, 3, period=70)]
        records.append(lambda w, i=first_id + n, t=type_, x=x, ps=ps, d=n % 4: (
            w.byte(0), unit(w, i, t, x, -10, '1.5', 90, 30, spawn, None, ps, True, d)))


# ---- the other record kinds, the named unit types and the behaviours ---------------
# Ground things (kinds 1, 2, 3, 6) hold map y and come into view when the map position (the
# spawn time of air units) reaches 3190 - y; ids 600 and up.

def ground_y(at):
    """The map y of a ground thing that comes into view at map position at."""
    return 3190 - at


def tower(w, tid, type_, x, y, stat, ps=None, drop_kind=None, spawns=None):
    """readTower's layout; spawns is (units, interval, burst) with units as unit() arguments."""
    w.short(tid, type_, x, y, 0, stat, 0)
    patterns(w, ps)
    drop(w, drop_kind)
    w.bool(spawns is not None)
    if spawns is not None:
        w.short(len(spawns[0]))
        for u in spawns[0]:
            unit(w, *u)
        w.short(spawns[1], spawns[2])


def other_records(level, records):
    """One or two of the other record kinds per stage, from a ground enemy and a tower on stage 1
    to the bomber on stage 9."""
    add = records.append
    shot = [aimed(ENEMY_SHOT, period=60, repeats=1)]
    fan = [spread(FAST_SHOT, 60, 30, 3, period=70)]
    if level == 0:
        y = ground_y(1100)
        add(lambda w: (w.byte(1), w.short(600, 0, 1, 60, y), w.utf('1'), w.short(90, 30, 30),
                       behaviour(w, ('path', 0, [(60, y + 60, 20), (150, y + 60, 0)])),
                       patterns(w, shot), drop(w, 0)))
        add(lambda w: (w.byte(2), tower(w, 601, 0, 130, ground_y(1250), 40, shot, 1)))
        add(lambda w: (w.byte(0), unit(w, 602, 4, 88, 30, '2', 90, 30, 1450, ('wait', 40), fan)))
    elif level == 1:
        escort = [(610 + k, 5, x, 8, '2.5', 90, 20, 0, ('sway', 1, 60)) for k, x in ((1, -20), (2, 20))]
        add(lambda w: (w.byte(8), w.short(80, len(escort)), [unit(w, *e) for e in escort],
                       w.short(88, -10), w.utf('1'), w.short(90, 120, 1200), patterns(w, fan), behaviour(w, None)))
        add(lambda w: (w.byte(0), unit(w, 613, 7, 88, -10, '3', 90, 40, 1500,
                                       ('orbit', 88, 80, 40, 270, 4, 120), shot, True, 2)))
    elif level == 2:
        add(lambda w: (w.byte(7), w.short(30, -10), w.utf('2'), w.short(90, 1200),
                       behaviour(w, ('path', 0, [(30, 80, 0), (146, 80, 0), (146, 160, 0), (30, 160, 0)])),
                       w.short(5), [(w.short(k % 2, 20), patterns(w, shot if k % 2 else None)) for k in range(5)]))
        add(lambda w: (w.byte(0), unit(w, 620, 0, 88, -10, '1', 90, 60, 1600, None, fan, True, 2)))
        for k, x in enumerate((60, 116)):
            add(lambda w, k=k, x=x: (w.byte(0), unit(w, 621 + k, 12, x, -20, '1', 90, 20, 1600,
                                                     ('follow', 620, 20, k), shot)))
        add(lambda w: (w.byte(0), unit(w, 623, 11, 30, -10, '2', 90, 30, 1800, ('sway', 0, 100), shot)))
    elif level == 3:
        y = ground_y(1300)
        parts = [shot if k % 2 else fan for k in range(7)]
        add(lambda w: (w.byte(3), w.short(88, y), w.utf('1'), w.short(270, 60), behaviour(w, ('wait', 60)),
                       w.int(7), [(w.short(k, 60), patterns(w, p)) for k, p in enumerate(parts)]))
        for k in range(3):
            add(lambda w, k=k: (w.byte(0), unit(w, 630 + k, 15, 40 + 48 * k, -10, '2.5', 90, 20, 1100 + 20 * k)))
    elif level == 4:
        hornet = (641, 15, 0, 0, '3', 90, 20, 0)

        def gun(w, type_, mode, stat, anchor, ps):
            w.short(type_, mode, stat, anchor)
            if mode != 0:
                patterns(w, ps)
            else:
                w.short(50)
                unit(w, *hornet)
        add(lambda w: (w.byte(4), w.short(88, -30), w.utf('1'), w.short(1200),
                       w.short(2), w.short(2), gun(w, 0, 1, 60, 0, shot), gun(w, 0, 1, 60, 1, shot), w.short(88, 60),
                       w.short(2), gun(w, 1, 0, 80, 5, None), gun(w, 2, 1, 80, 4, fan), w.short(88, 90)))
        add(lambda w: (w.byte(0), unit(w, 642, 6, 150, -10, '2', 90, 30, 1700,
                                       ('path', 0, [(150, 60, 30), (30, 120, 0)]), shot, True, 0)))
    elif level == 5:
        carried = [(650, 15, 0, 0, '3', 90, 20, 0), (651, 5, 0, 0, '2.5', 120, 20, 0)]
        add(lambda w: (w.byte(5), w.short(88, -20), w.utf('0.5'), w.short(90, 400, 1200),
                       w.short(len(carried)), [unit(w, *u) for u in carried], w.short(90, 20),
                       behaviour(w, ('path', 0, [(88, 50, 300), (88, 260, 0)])),
                       w.short(2), w.short(0), w.bool(True), patterns(w, shot),
                       w.short(1), w.bool(False), patterns(w, fan)))
    elif level == 6:
        y0, y1 = ground_y(1200), ground_y(1400)
        drone = (662, 2, 0, 0, '2', 90, 10, 0)
        add(lambda w: (w.byte(2), tower(w, 660, 3, 40, ground_y(1050), 40, shot)))
        add(lambda w: (w.byte(6), w.short(2),
                       w.short(y0, 3), tower(w, 663, 2, 40, y0, 60, shot, 0), tower(w, 664, 4, 88, y0 - 20, 60, fan),
                       tower(w, 665, 2, 136, y0, 60, shot, 0),
                       w.short(y1, 3), tower(w, 666, 0, 88, y1, 120, fan, 2, ([drone], 80, 10)),
                       tower(w, 667, 5, 50, y1 + 10, 30), tower(w, 668, 5, 126, y1 + 10, 30)))
    elif level == 7:
        escorts = [(670, 14, 30, -10, '2', 90, 20, 0), (671, 14, 146, -10, '2', 90, 20, 0)]
        add(lambda w: (w.byte(9), w.short(88, -20), w.utf('0.5'), w.short(90, 600, 1200),
                       behaviour(w, ('path', 0, [(88, 50, 400), (88, 300, 0)])), patterns(w, fan),
                       w.short(40), w.utf('3'), w.short(1, 0, 15), behaviour(w, None), patterns(w, None),
                       w.short(150, len(escorts)), [unit(w, *e) for e in escorts], w.short(200, 60, 10, 3)))
    elif level == 8:
        add(lambda w: (w.byte(10), w.short(88, -20), w.utf('0.5'), w.short(90, 600, 1200),
                       behaviour(w, ('path', 0, [(88, 50, 400), (88, 300, 0)])), patterns(w, shot),
                       w.short(30), patterns(w, [aimed(ENEMY_SHOT, period=60, repeats=1)]), w.short(4, 240),
                       w.short(90), w.utf('2'), w.short(90, 30, 3)))
        add(lambda w: (w.byte(1), w.short(690, 2, 3, 40, ground_y(1100)), w.utf('1.5'), w.short(0, 40, 20),
                       behaviour(w, None), patterns(w, shot), drop(w, 3)))


def stage(level):
    records = []
    kinds = [0, 13, 14, 2, 3]
    for wave in range(3 + level // 3):
        types = [kinds[(level + wave + k) % len(kinds)] for k in range(3)]
        air_wave(records, 100 + wave * 10, 340 + wave * 160, types)
    other_records(level, records)
    messages = [(level % 11, '\u6ce8\u610f\uff0c\u654c\u673a\u6765\u88ad\uff01', True, 330),
                # the battle's end: five lines, three pages for the pager
                ((level + 1) % 11, '\u5e72\u5f97\u597d\uff0c\u8fd9\u4e00\u5173\u7684\u654c\u4eba\u5df2\u88ab\u6d88\u706d\u3002'
                 '$\u96f7\u8fbe\u4e0a\u5df2\u7ecf\u770b\u4e0d\u5230\u654c\u673a\u4e86\u3002$\u5168\u4f53\u6218\u673a\u4fdd\u6301\u961f\u5f62\uff0c'
                 '$\u8ddf\u968f\u6211\u8fd4\u56de\u57fa\u5730\uff0c$\u8865\u5145\u5f39\u836f\u548c\u71c3\u6599\u3002', False, -1)]
    w = W()
    w.short(0)
    w.utf('1')
    w.short(0, 0, 1000)
    w.int(len(records))
    for r in records:
        r(w)
    w.int(len(messages))
    for trigger, text, top, param in messages:
        w.short(trigger)
        w.utf(text)
        w.bool(top)
        w.short(param)
    return w.b


# ---- ships ----------------------------------------------------------------------------------

def ship_levels(w, sprite):
    """Four power levels, from one shot up the screen to four in a fan."""
    w.int(4)
    for level in range(4):
        shot = bullet(sprite, 10 + 2 * level)
        pattern_block(w, [spread(shot, 270 - 5 * level, 10, level + 1, speed='8', period=4, pause=2)])


def leader():
    w = W()
    w.int(4)
    w.utf(BASIC)
    ship_levels(w, 13)
    # skill 1: options (type 13) fly up from the bottom, shooting from the player's pools
    option_fire = [spread(bullet(13, 8), 270, 0, 1, speed='8', period=6, pause=2)]
    w.int(2)
    unit(w, 0, 13, 40, 200, '4', 270, 40, 0, ps=option_fire, tagged=False)
    unit(w, 0, 13, 136, 200, '4', 270, 40, 0, ps=option_fire, tagged=False)
    # skill 2: setBurst(ticks 60, missile speed 5, angle, spacing, 2 a volley, every 11 ticks,
    # flying up 4 px a tick until they home)
    w.short(60)
    w.utf('5')
    w.short(180, 180, 2, 10, -4)
    # skill 3: three Shots; start distance 0, radius 48, 8 degrees a tick, out 3 px a tick,
    # health 60, damage 20, sequence 105, 160 ticks
    w.short(0, 48, 8)
    w.utf('3')
    w.short(60, 20, 105, 160)

    w.utf(SHIELD)
    ship_levels(w, 14)
    # skill 1: the shield's ticks; skill 2: guards (type 0) held at the ship's guard points;
    # skill 3: the shield's ring of 8 from the ship's centre (pose 5), fired for 40 ticks
    w.short(150)
    w.int(2)
    unit(w, 0, 0, 60, 180, '2', 270, 60, 0, tagged=False)
    unit(w, 0, 0, 116, 180, '2', 270, 60, 0, tagged=False)
    pattern_block(w, [spread(bullet(15, 20), 0, 45, 8, speed='5', period=2, pause=12, repeats=3, pose=5)])
    w.short(40)

    w.utf(PHOENIX)
    ship_levels(w, 15)
    w.utf('10')
    w.short(16, 50, 30)
    unit(w, 0, 13, 88, 200, '6', 270, 30, 0, tagged=False, ps=[spread(bullet(13, 8), 270, 0, 1, speed='8', period=6, pause=2)])
    w.short(120, 20)

    w.utf(PHANTOM)
    ship_levels(w, 17)
    # skill 1: the special, 100 ticks at half the scroll speed; skill 2: the laser (sprite 0,
    # up, 320 long, 60 ticks) from the points of the ship's point set 1; skill 3: 100 ticks a phantom
    w.short(100)
    w.utf('0.5')
    w.short(0, 0, 320, 60, 1, 100)
    return w.b


def main():
    for level in range(9):
        with open(os.path.join(OUT, 'stage_%d.bin' % (level + 1)), 'wb') as f:
            f.write(stage(level))
    with open(os.path.join(OUT, 'leader.bin'), 'wb') as f:
        f.write(leader())


if __name__ == '__main__':
    main()
