#!/usr/bin/env python3
"""Builds the sample data every job reads (python3 stdlib only; rerun: python3 tools/make_data.py).

Writes, from the one word list below:
  src/main/assets/databases/FELData.db   word database, tables/columns exactly as WordDatabase queries them
  src/main/assets/Phonemes.xml           phoneme groups/phonemes/samples of the transcriptions used
  src/main/assets/slangs.txt             words masked in speech results (LayoutUtils.loadSlangWords)
  src/main/res/raw/idata_1.jpg           level-1 picture pack (R.raw 0x7f0d0001): game icons 1..7,
                                         categories, lessons (each also checked, id + 17576), review
                                         items 16901..16905/16926, level-1 words
  src/main/res/raw/sdata_1.mp3           level-1 sound pack (R.raw 0x7f0d0004): level-1 words and the
                                         phonemes of Phonemes.xml (ids 1001.., which no media row uses)
  stubs/server/media/Audio/uk/dataL_2.mp3, stubs/server/media/Images/dataL_3.jpg (+ .md5), L = 2, 3:
                                         level-L sound/picture packs served by the media stand-in
Pack format (Source.readIndex): 8 hex digits = entry count, then per entry a 3-letter base-26 name
(a = 0) and an 8-hex absolute offset, then the payloads back to back; the last entry runs to EOF.
Pictures are solid placeholder PNGs, sounds short sine-tone WAVs (players sniff the content).
Downloaded packs are padded to 4 MiB with an unused last entry 'zzz' (FileDownloader drops smaller files).
Text columns are stored as UTF-8 BLOBs (read with getBlob), codes/titles read with getString as TEXT.
"""
import colorsys, hashlib, math, os, sqlite3, struct, wave, io, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LANGS = [  # LanguageID, code, name, speech code; every language also gets LangTrans rows to all others
    (1, 'uk', 'Українська', 'uk-UA'), (2, 'en', 'English', 'en-US'), (3, 'de', 'Deutsch', 'de-DE')]
LANG_TITLES = {  # name of language [key] in language [index 0=uk, 1=en, 2=de]
    'uk': ('українська', 'Ukrainian', 'Ukrainisch'), 'en': ('англійська', 'English', 'Englisch'),
    'de': ('німецька', 'German', 'Deutsch')}
GAMES = [  # GameType 1..7 = GameConstants.GameType ordinals (VOCABULARY .. WRITE_WORD)
    ('Словник', 'Vocabulary', 'Vokabeln'), ('Знайди малюнок', 'Find the picture', 'Finde das Bild'),
    ('Обери слово', 'Choose the word', 'Wähle das Wort'), ('Слухай і обирай', 'Listen and choose', 'Hören und wählen'),
    ('Знайди пару', 'Match the words', 'Paare finden'), ('Слухай і пиши', 'Listen and write', 'Hören und schreiben'),
    ('Напиши слово', 'Write the word', 'Schreib das Wort')]
# Categories (ParentID 0) with their lessons (ids 17..; 8 and 17 are the picker defaults). Category ids
# are among those AchievementManager registers achievements for (8, 21, 28, 39, ...); lesson ids are
# none of those, and apart from the word ids.
# '+' marks the stressed vowel (used for the transcription only). Each lesson: 9 level-1 words,
# then 4 level-2 and 4 level-3 words (countByLevel needs all three levels in every lesson).
CATEGORIES = [
    (8, ('Тв+арини', 'Animals', 'Tiere'), [
        (17, ('Дом+ашні тв+арини', 'Farm animals', 'Haustiere'), [
            ('кіт', 'cat', 'Katze'), ('соб+ака', 'dog', 'Hund'), ('кор+ова', 'cow', 'Kuh'),
            ('кінь', 'horse', 'Pferd'), ('свин+я', 'pig', 'Schwein'), ('вівц+я', 'sheep', 'Schaf'),
            ('коз+а', 'goat', 'Ziege'), ('к+урка', 'hen', 'Huhn'), ('к+ачка', 'duck', 'Ente'),
            ('кр+олик', 'rabbit', 'Kaninchen'), ('г+уска', 'goose', 'Gans'), ('п+івень', 'rooster', 'Hahn'),
            ('ос+ел', 'donkey', 'Esel'),
            ('інд+ик', 'turkey', 'Truthahn'), ('бик', 'bull', 'Stier'), ('тел+я', 'calf', 'Kalb'),
            ('цуцен+я', 'puppy', 'Welpe')]),
        (18, ('Д+икі тв+арини', 'Wild animals', 'Wildtiere'), [
            ('вовк', 'wolf', 'Wolf'), ('лис+иця', 'fox', 'Fuchs'), ('ведм+ідь', 'bear', 'Bär'),
            ('з+аєць', 'hare', 'Hase'), ('лев', 'lion', 'Löwe'), ('тигр', 'tiger', 'Tiger'),
            ('слон', 'elephant', 'Elefant'), ('м+авпа', 'monkey', 'Affe'), ('ж+аба', 'frog', 'Frosch'),
            ('+олень', 'deer', 'Hirsch'), ('б+ілка', 'squirrel', 'Eichhörnchen'), ('їж+ак', 'hedgehog', 'Igel'),
            ('зм+ія', 'snake', 'Schlange'),
            ('борс+ук', 'badger', 'Dachs'), ('рись', 'lynx', 'Luchs'), ('каж+ан', 'bat', 'Fledermaus'),
            ('череп+аха', 'turtle', 'Schildkröte')])]),
    (28, ('Їж+а', 'Food', 'Essen'), [
        (19, ('Фр+укти', 'Fruit', 'Obst'), [
            ('+яблуко', 'apple', 'Apfel'), ('гр+уша', 'pear', 'Birne'), ('сл+ива', 'plum', 'Pflaume'),
            ('бан+ан', 'banana', 'Banane'), ('апельс+ин', 'orange', 'Orange'), ('лим+он', 'lemon', 'Zitrone'),
            ('в+ишня', 'cherry', 'Kirsche'), ('виногр+ад', 'grapes', 'Weintrauben'), ('кав+ун', 'watermelon', 'Wassermelone'),
            ('д+иня', 'melon', 'Melone'), ('п+ерсик', 'peach', 'Pfirsich'), ('абрик+ос', 'apricot', 'Aprikose'),
            ('полун+иця', 'strawberry', 'Erdbeere'),
            ('мал+ина', 'raspberry', 'Himbeere'), ('смор+одина', 'currant', 'Johannisbeere'),
            ('+агрус', 'gooseberry', 'Stachelbeere'), ('ож+ина', 'blackberry', 'Brombeere')]),
        (20, ('Стр+ави й нап+ої', 'Meals and drinks', 'Speisen und Getränke'), [
            ('хліб', 'bread', 'Brot'), ('молок+о', 'milk', 'Milch'), ('вод+а', 'water', 'Wasser'),
            ('сир', 'cheese', 'Käse'), ('м+асло', 'butter', 'Butter'), ('яйц+е', 'egg', 'Ei'),
            ('суп', 'soup', 'Suppe'), ('чай', 'tea', 'Tee'), ('к+ава', 'coffee', 'Kaffee'),
            ('к+аша', 'porridge', 'Brei'), ('сік', 'juice', 'Saft'), ('мед', 'honey', 'Honig'),
            ('ц+укор', 'sugar', 'Zucker'),
            ('борщ', 'borscht', 'Borschtsch'), ('вар+еники', 'dumplings', 'Teigtaschen'),
            ('ол+ія', 'oil', 'Öl'), ('ковбас+а', 'sausage', 'Wurst')])]),
    (39, ('Дім', 'Home', 'Zuhause'), [
        (22, ('М+еблі', 'Furniture', 'Möbel'), [
            ('стіл', 'table', 'Tisch'), ('стіл+ець', 'chair', 'Stuhl'), ('л+іжко', 'bed', 'Bett'),
            ('ш+афа', 'wardrobe', 'Schrank'), ('див+ан', 'sofa', 'Sofa'), ('л+ампа', 'lamp', 'Lampe'),
            ('вікн+о', 'window', 'Fenster'), ('дв+ері', 'door', 'Tür'), ('к+илим', 'carpet', 'Teppich'),
            ('пол+иця', 'shelf', 'Regal'), ('дз+еркало', 'mirror', 'Spiegel'), ('кр+ісло', 'armchair', 'Sessel'),
            ('под+ушка', 'pillow', 'Kissen'),
            ('к+овдра', 'blanket', 'Decke'), ('шт+ори', 'curtains', 'Vorhänge'),
            ('год+инник', 'clock', 'Uhr'), ('ком+од', 'dresser', 'Kommode')]),
        (23, ('К+ухня', 'Kitchen', 'Küche'), [
            ('ніж', 'knife', 'Messer'), ('вид+елка', 'fork', 'Gabel'), ('л+ожка', 'spoon', 'Löffel'),
            ('тар+ілка', 'plate', 'Teller'), ('ч+ашка', 'cup', 'Tasse'), ('скл+янка', 'glass', 'Glas'),
            ('кастр+уля', 'pot', 'Topf'), ('ч+айник', 'kettle', 'Wasserkocher'), ('плит+а', 'stove', 'Herd'),
            ('сковород+а', 'frying pan', 'Pfanne'), ('м+иска', 'bowl', 'Schüssel'),
            ('холод+ильник', 'fridge', 'Kühlschrank'), ('р+аковина', 'sink', 'Spüle'),
            ('т+ертка', 'grater', 'Reibe'), ('друшл+як', 'colander', 'Sieb'), ('черп+ак', 'ladle', 'Schöpfkelle'),
            ('дух+овка', 'oven', 'Backofen')])])]
LEVELS = [1] * 9 + [2] * 4 + [3] * 4
SPECIAL_IMAGES = [16901, 16902, 16903, 16904, 16905, 16926]  # review group, its 4 lists, "all words of"
SLANGS = ['дурень', 'бовдур', 'йолоп', 'придурок', 'дурепа', 'damn', 'crap']
PAD_ID, MIN_DOWNLOAD = 17575, 4 * 1024 * 1024 + 1024

# --- Ukrainian spelling -> IPA-ish transcription ('+' before the stressed vowel) ---------------
VOWELS = {'а': 'a', 'е': 'ɛ', 'и': 'ɪ', 'і': 'i', 'о': 'ɔ', 'у': 'u'}
IOTATED = {'я': 'a', 'ю': 'u', 'є': 'ɛ', 'ї': 'i'}
CONS = {'б': 'b', 'в': 'ʋ', 'г': 'ɦ', 'ґ': 'ɡ', 'д': 'd', 'ж': 'ʒ', 'з': 'z', 'й': 'j', 'к': 'k', 'л': 'l',
        'м': 'm', 'н': 'n', 'п': 'p', 'р': 'r', 'с': 's', 'т': 't', 'ф': 'f', 'х': 'x', 'ц': 'ts',
        'ч': 'tʃ', 'ш': 'ʃ', 'щ': 'ʃtʃ'}

def ipa_word(w):
    units, stress_next, stressed, i = [], False, None, 0  # units: [kind 'C'/'V', text]
    while i < len(w):
        c = w[i]
        if c == '+':
            stress_next = True; i += 1; continue
        if c == 'д' and i + 1 < len(w) and w[i + 1] in 'жз':  # дж, дз are one sound
            units.append(['C', 'd' + CONS[w[i + 1]]]); i += 2; continue
        after_cons = units and units[-1][0] == 'C' and units[-1][1] != 'j'
        if c in VOWELS or c in IOTATED:
            if c == 'ї' or (c in IOTATED and not after_cons):
                units.append(['C', 'j'])
            elif (c in IOTATED or c == 'і') and after_cons:
                units[-1][1] += 'ʲ'  # soft consonant before я/ю/є/і
            units.append(['V', VOWELS.get(c) or IOTATED[c]])
            if stress_next:
                stressed, stress_next = len(units) - 1, False
        elif c == 'ь':
            units[-1][1] += 'ʲ'
        elif c == 'в' and units and units[-1][0] == 'V' and (i + 1 == len(w) or w[i + 1] in CONS):
            units.append(['C', 'u̯'])  # в after a vowel before a consonant or at the end
        else:
            units.append(['C', CONS[c]])
        i += 1
    nvowels = sum(1 for k, _ in units if k == 'V')
    assert (nvowels > 1) == (stressed is not None), w  # polysyllables need exactly one stress mark
    if stressed is not None:
        j = stressed
        while j > 0 and units[j - 1][0] == 'C':
            j -= 1
        if j > 0 and stressed - j >= 2:
            j += 1  # split a medial cluster: first consonant closes the previous syllable
        units.insert(j, ['M', 'ˈ'])
    return ''.join(t for _, t in units)

def ipa(text):
    return ' '.join(ipa_word(w) for w in text.lower().split())

def plain(text):
    return text.replace('+', '')

# --- placeholder media ---------------------------------------------------------------------------
def png(mid, shape, size=96, checked=False):
    h = (mid * 0.618033988749895) % 1.0
    bg = [int(255 * v) for v in colorsys.hsv_to_rgb(h, 0.55, 0.85)]
    fg = [255, 255, 255]
    if checked:  # the selected look: the colours swapped
        bg, fg = fg, bg
    c, rows = size / 2.0, []
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            dx, dy = abs(x + 0.5 - c) / c, abs(y + 0.5 - c) / c
            inside = {'disc': dx * dx + dy * dy < 0.36, 'square': max(dx, dy) < 0.5,
                      'diamond': dx + dy < 0.7, 'cross': min(dx, dy) < 0.15 and max(dx, dy) < 0.7,
                      'triangle': dy < 0.55 and dx < (y + 0.5 - c * 0.45) / (size * 1.1)}[shape]
            row += bytes(fg if inside else bg)
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b''))

def wav(mid, rate=8000, secs=0.4):
    f = 220.0 * 2 ** ((mid % 24) / 12.0)  # a distinct pitch per word over two octaves
    n, fade = int(rate * secs), int(rate * 0.02)
    frames = b''.join(struct.pack('<h', int(12000 * min(1.0, k / fade, (n - k) / fade)
                                            * math.sin(2 * math.pi * f * k / rate))) for k in range(n))
    out = io.BytesIO()
    with wave.open(out, 'wb') as wf:
        wf.setnchannels(1); wf.setsampwidth(2); wf.setframerate(rate); wf.writeframes(frames)
    return out.getvalue()

def name26(mid):
    # Always 3 characters (no padding). Source.parseBase26 takes (char - 'a') * 676 for the first, so
    # ids from 17576 (the checked pictures) go on past 'z' to DEL, the last ASCII character.
    assert 0 <= mid < 31 * 676
    return chr(97 + mid // 676) + ''.join(chr(97 + (mid // p) % 26) for p in (26, 1))

def pack(entries, min_size=0):
    entries = sorted(entries)
    if min_size:
        entries.append((PAD_ID, b''))
    head = 8 + 11 * len(entries)
    if min_size:
        used = head + sum(len(b) for _, b in entries)
        entries[-1] = (PAD_ID, b'\0' * max(0, min_size - used))
    index, off = ['%08x' % len(entries)], head
    for mid, blob in entries:
        index.append(name26(mid) + '%08x' % off); off += len(blob)
    return ''.join(index).encode('ascii') + b''.join(b for _, b in entries)

def write(rel, data):
    path = os.path.join(ROOT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)
    return path

# --- build ---------------------------------------------------------------------------------------
def main():
    media, words, notes = [], [], []  # media: (id, parent, level, uk, en, de)
    for cat_id, cat_names, lessons in CATEGORIES:
        media.append((cat_id, 0, 0) + cat_names)
        for k, (les_id, les_names, items) in enumerate(lessons):
            media.append((les_id, cat_id, 0) + les_names)
            assert len(items) == len(LEVELS), les_names
            base = 100 + 20 * (les_id - 17)
            for j, (item, level) in enumerate(zip(items, LEVELS)):
                media.append((base + j, les_id, level) + item)
                if j in (0, 9, 13):
                    notes.append(base + j)  # one word-of-the-day candidate per lesson and level

    db_path = os.path.join(ROOT, 'src/main/assets/databases/FELData.db')
    os.makedirs(os.path.dirname(db_path), exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    db.executescript('''
        CREATE TABLE android_metadata (locale TEXT);
        CREATE TABLE Languages (LanguageID INTEGER PRIMARY KEY, LanguageCode TEXT NOT NULL, LanguageName BLOB NOT NULL,
            LanguageSupport INTEGER NOT NULL, MinSearchChars INTEGER NOT NULL, IsRTL INTEGER NOT NULL,
            LanguageCodeAndroid TEXT NOT NULL, LanguageCodeSpeech TEXT NOT NULL, VoiceRecognition INTEGER NOT NULL);
        CREATE TABLE LangTrans (LangIDFrom INTEGER NOT NULL, LangIDTo INTEGER NOT NULL, LangTitle TEXT NOT NULL,
            PRIMARY KEY (LangIDFrom, LangIDTo));
        CREATE TABLE Media (MediaID INTEGER PRIMARY KEY, ParentID INTEGER NOT NULL, LevelDifficulty INTEGER NOT NULL);
        CREATE INDEX MediaParent ON Media (ParentID);
        CREATE TABLE Words (MediaID INTEGER NOT NULL, LanguageID INTEGER NOT NULL, Word BLOB NOT NULL, Phoneme BLOB,
            PRIMARY KEY (MediaID, LanguageID));
        CREATE TABLE Games (GameType INTEGER NOT NULL, LangCode TEXT NOT NULL, GameName BLOB NOT NULL,
            PRIMARY KEY (GameType, LangCode));
        CREATE TABLE Notifications (MediaID INTEGER PRIMARY KEY);''')
    u8 = lambda s: sqlite3.Binary(s.encode('utf-8'))
    db.execute('INSERT INTO android_metadata VALUES (?)', ('en_US',))
    for lid, code, name, speech in LANGS:
        db.execute('INSERT INTO Languages VALUES (?,?,?,?,?,?,?,?,?)', (lid, code, u8(name), 1, 2, 0, code, speech, 1))
        for to_id, _, _, _ in LANGS:  # title of language lid written in language to_id
            db.execute('INSERT INTO LangTrans VALUES (?,?,?)', (lid, to_id, LANG_TITLES[code][to_id - 1]))
    for gtype, names in enumerate(GAMES, 1):
        for (_, code, _, _), gname in zip(LANGS, names):
            db.execute('INSERT INTO Games VALUES (?,?,?)', (gtype, code, u8(gname)))
    for mid, parent, level, uk, en, de in media:
        db.execute('INSERT INTO Media VALUES (?,?,?)', (mid, parent, level))
        db.execute('INSERT INTO Words VALUES (?,?,?,?)', (mid, 1, u8(plain(uk)), u8(ipa(uk))))
        db.execute('INSERT INTO Words VALUES (?,?,?,NULL)', (mid, 2, u8(en)))
        db.execute('INSERT INTO Words VALUES (?,?,?,NULL)', (mid, 3, u8(de)))
    db.executemany('INSERT INTO Notifications VALUES (?)', [(n,) for n in notes])
    db.commit()
    db.execute('VACUUM')
    db.close()

    # Packs: level 1 in the APK, levels 2 and 3 for the media server.
    word_rows = [m for m in media if m[2] > 0]
    by_level = {l: [m[0] for m in word_rows if m[2] == l] for l in (1, 2, 3)}
    picker = [(g, 'triangle') for g in range(1, 8)]
    picker += [(m[0], 'square' if m[1] == 0 else 'diamond') for m in media if m[2] == 0]
    # The picker shows its selected game, category and lesson in their checked pictures (id + 17576);
    # the review items' checked ids (from 34477) lie past what a 3-character name can hold.
    img1 = [(mid, png(mid, shape)) for mid, shape in picker]
    img1 += [(mid + 17576, png(mid, shape, checked=True)) for mid, shape in picker]
    img1 += [(s, png(s, 'cross')) for s in SPECIAL_IMAGES]
    img1 += [(w, png(w, 'disc')) for w in by_level[1]]
    write('src/main/res/raw/idata_1.jpg', pack(img1))
    for level in (2, 3):
        for rel, entries in (('Audio/uk/data%d_2.mp3' % level, [(w, wav(w)) for w in by_level[level]]),
                             ('Images/data%d_3.jpg' % level, [(w, png(w, 'disc')) for w in by_level[level]])):
            data = pack(entries, MIN_DOWNLOAD)
            write('stubs/server/media/' + rel, data)
            write('stubs/server/media/' + rel + '.md5', (hashlib.md5(data).hexdigest() + '\n').encode('ascii'))

    # Phonemes.xml: every phoneme of the transcriptions, grouped, with up to two sample words each
    # (level-1 words first, so their sounds ship in the APK).
    trans = [(m[2], m[0], plain(m[3]), ipa(m[3])) for m in sorted(word_rows, key=lambda m: (m[2], m[0]))]
    inventory = [('Голосні', list(VOWELS.values())),
                 ('Приголосні', ['j', 'u̯'] + sorted(set(CONS.values()) - {'j'}) + ['dʒ', 'dz']),
                 ('Знаки', ['ˈ', 'ʲ'])]
    longest = sorted((p for _, grp in inventory for p in grp), key=lambda p: -len(p))
    def segment(t):  # as Phonemes.segment: longest match first, unknown characters one by one
        out, i = [], 0
        while i < len(t):
            p = next((p for p in longest if t.startswith(p, i)), t[i])
            out.append(p); i += len(p)
        return out
    xml, pid = ['<?xml version="1.0" encoding="utf-8"?>', '<phonemes>'], 1000
    for gid, (gname, phonemes) in enumerate(inventory, 1):
        xml.append('  <pgroup id="%d" value="%s">' % (gid, gname))
        for p in sorted(phonemes, key=lambda p: -len(p)):
            samples = [(mid, w) for _, mid, w, t in trans if p in segment(t)][:2]
            if not samples:
                continue  # keep only phonemes that the sample transcriptions use
            pid += 1
            xml.append('    <phoneme id="%d" value="%s">' % (pid, p))
            xml += ['      <sample id="%d" value="%s"/>' % s for s in samples]
            xml.append('    </phoneme>')
        xml.append('  </pgroup>')
    xml.append('</phonemes>')
    write('src/main/assets/Phonemes.xml', ('\n'.join(xml) + '\n').encode('utf-8'))
    # The phoneme panel plays a phoneme by its id from the level-1 sound pack.
    write('src/main/res/raw/sdata_1.mp3', pack([(w, wav(w)) for w in by_level[1] + list(range(1001, pid + 1))]))
    write('src/main/assets/slangs.txt', ('\n'.join(SLANGS) + '\n').encode('utf-8'))
    print('media rows %d, words per level %s, notifications %d' %
          (len(media), {l: len(v) for l, v in by_level.items()}, len(notes)))

if __name__ == '__main__':
    main()
