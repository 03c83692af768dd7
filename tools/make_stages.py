#!/usr/bin/env python3
"""Writes the stage files /stage_1.bin .. /stage_9.bin and the ship file /leader.bin in the
layouts GameWorld.loadStage and GameWorld.loadLeaderScript read (java.io.DataInputStream:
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


def air_wave(records, first_id, spawn, types):
    """A row of air units (record kind 0) entering from the top, one per type."""
    for n, type_ in enumerate(types):
        x = 30 + n * 116 // max(1, len(types) - 1) if len(types) > 1 else 88
        ps = [aimed(ENEMY_SHOT, period=60, repeats=1)] if n % 2 == 0 else [spread(FAST_SHOT, 60, 30, 3, period=70)]
        records.append(lambda w, i=first_id + n, t=type_, x=x, ps=ps, d=n % 4: (
            w.byte(0), unit(w, i, t, x, -10, '1.5', 90, 30, spawn, None, ps, True, d)))


def stage(level):
    records = []
    kinds = [0, 13, 14, 2, 3]
    for wave in range(3 + level // 3):
        types = [kinds[(level + wave + k) % len(kinds)] for k in range(3)]
        air_wave(records, 100 + wave * 10, 340 + wave * 160, types)
    messages = [(level % 11, '\u6ce8\u610f\uff0c\u654c\u673a\u6765\u88ad\uff01', True, 330),
                ((level + 1) % 11, '\u5e72\u5f97\u597d\uff0c\u8fd9\u4e00\u5173\u7684\u654c\u4eba\u5df2\u88ab\u6d88\u706d\u3002', False, -1)]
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
    w.int(2)
    unit(w, 0, 2, 40, 200, '4', 270, 40, 0, tagged=False)
    unit(w, 0, 2, 136, 200, '4', 270, 40, 0, tagged=False)
    w.short(60)
    w.utf('5')
    w.short(180, 180, 2, 10, 0)
    w.short(40, 30, 8)
    w.utf('0.5')
    w.short(90, 20, 20, 200)

    w.utf(SHIELD)
    ship_levels(w, 14)
    w.short(150)
    w.int(2)
    unit(w, 0, 0, 60, 180, '2', 270, 60, 0, tagged=False)
    unit(w, 0, 0, 116, 180, '2', 270, 60, 0, tagged=False)
    pattern_block(w, [spread(bullet(15, 20), 0, 45, 8, speed='5', period=20)])
    w.short(10)

    w.utf(PHOENIX)
    ship_levels(w, 15)
    w.utf('10')
    w.short(16, 50, 30)
    unit(w, 0, 13, 88, 200, '6', 270, 30, 0, tagged=False, ps=[spread(bullet(13, 8), 270, 0, 1, speed='8', period=6, pause=2)])
    w.short(120, 20)

    w.utf(PHANTOM)
    ship_levels(w, 17)
    w.short(100)
    w.utf('0.5')
    w.short(0, 0, 320, 60, 5, 200)
    return w.b


def main():
    for level in range(9):
        with open(os.path.join(OUT, 'stage_%d.bin' % (level + 1)), 'wb') as f:
            f.write(stage(level))
    with open(os.path.join(OUT, 'leader.bin'), 'wb') as f:
        f.write(leader())


if __name__ == '__main__':
    main()
