#!/usr/bin/env python3
"""Makes the intro video placeholder, src/main/res/raw/intro_video.mp4, that VideoPlayer plays.

A plain playable H.264 (Baseline) video in an MP4 file, written here without an encoder: one
solid-colour key frame whose macroblocks are stored uncompressed (I_PCM), then frames that repeat
it (every macroblock skipped). 32x32 pixels, 5 frames a second, 2 seconds.

Run from the project root: python3 tools/make_video.py
"""
import struct

WIDTH, HEIGHT = 32, 32          # multiples of 16: whole macroblocks
FPS, SECONDS = 5, 2
YUV = (90, 200, 110)            # one colour (Y, Cb, Cr): a blue


class Bits:
    def __init__(self):
        self.bits = []

    def u(self, n, value):
        self.bits += [(value >> (n - 1 - i)) & 1 for i in range(n)]

    def ue(self, value):
        value += 1
        n = value.bit_length()
        self.u(n - 1, 0)
        self.u(n, value)

    def se(self, value):
        self.ue(2 * value - 1 if value > 0 else -2 * value)

    def align_zero(self):
        while len(self.bits) % 8:
            self.bits.append(0)

    def trailing(self):
        self.bits.append(1)
        self.align_zero()

    def bytes(self):
        assert len(self.bits) % 8 == 0
        return bytes(int(''.join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def nal(ref_idc, kind, rbsp):
    """A NAL unit with its header, zero runs escaped (emulation prevention)."""
    out, zeros = bytearray([(ref_idc << 5) | kind]), 0
    for b in rbsp:
        if zeros >= 2 and b <= 3:
            out.append(3)
            zeros = 0
        out.append(b)
        zeros = zeros + 1 if b == 0 else 0
    return bytes(out)


MBS_W, MBS_H = WIDTH // 16, HEIGHT // 16


def sps():
    b = Bits()
    b.u(8, 66)          # profile_idc: Baseline
    b.u(8, 0xC0)        # constraint_set0/1
    b.u(8, 10)          # level 1.0
    b.ue(0)             # seq_parameter_set_id
    b.ue(0)             # log2_max_frame_num_minus4: frame_num has 4 bits
    b.ue(2)             # pic_order_cnt_type 2: output order = decoding order
    b.ue(1)             # max_num_ref_frames
    b.u(1, 0)           # gaps_in_frame_num_value_allowed_flag
    b.ue(MBS_W - 1)
    b.ue(MBS_H - 1)
    b.u(1, 1)           # frame_mbs_only_flag
    b.u(1, 1)           # direct_8x8_inference_flag
    b.u(1, 0)           # frame_cropping_flag
    b.u(1, 0)           # vui_parameters_present_flag
    b.trailing()
    return nal(3, 7, b.bytes())


def pps():
    b = Bits()
    b.ue(0)             # pic_parameter_set_id
    b.ue(0)             # seq_parameter_set_id
    b.u(1, 0)           # entropy_coding_mode_flag: CAVLC
    b.u(1, 0)           # bottom_field_pic_order_in_frame_present_flag
    b.ue(0)             # num_slice_groups_minus1
    b.ue(0)             # num_ref_idx_l0_default_active_minus1
    b.ue(0)             # num_ref_idx_l1_default_active_minus1
    b.u(1, 0)           # weighted_pred_flag
    b.u(2, 0)           # weighted_bipred_idc
    b.se(0)             # pic_init_qp_minus26
    b.se(0)             # pic_init_qs_minus26
    b.se(0)             # chroma_qp_index_offset
    b.u(1, 0)           # deblocking_filter_control_present_flag
    b.u(1, 0)           # constrained_intra_pred_flag
    b.u(1, 0)           # redundant_pic_cnt_present_flag
    b.trailing()
    return nal(3, 8, b.bytes())


def idr_frame():
    b = Bits()
    b.ue(0)             # first_mb_in_slice
    b.ue(7)             # slice_type: I (all slices)
    b.ue(0)             # pic_parameter_set_id
    b.u(4, 0)           # frame_num
    b.ue(0)             # idr_pic_id
    b.u(1, 0)           # no_output_of_prior_pics_flag
    b.u(1, 0)           # long_term_reference_flag
    b.se(0)             # slice_qp_delta
    y, cb, cr = YUV
    for _ in range(MBS_W * MBS_H):
        b.ue(25)        # mb_type: I_PCM
        b.align_zero()  # pcm_alignment_zero_bits
        for value, count in ((y, 256), (cb, 64), (cr, 64)):
            for _ in range(count):
                b.u(8, value)
    b.trailing()
    return nal(3, 5, b.bytes())


def repeat_frame(frame_num):
    b = Bits()
    b.ue(0)             # first_mb_in_slice
    b.ue(5)             # slice_type: P (all slices)
    b.ue(0)             # pic_parameter_set_id
    b.u(4, frame_num % 16)
    b.u(1, 0)           # num_ref_idx_active_override_flag
    b.u(1, 0)           # ref_pic_list_modification_flag_l0
    b.u(1, 0)           # adaptive_ref_pic_marking_mode_flag
    b.se(0)             # slice_qp_delta
    b.ue(MBS_W * MBS_H)  # mb_skip_run: every macroblock
    b.trailing()
    return nal(2, 1, b.bytes())


def box(kind, *parts):
    data = b''.join(parts)
    return struct.pack('>I', 8 + len(data)) + kind + data


def full(kind, version, flags, *parts):
    return box(kind, struct.pack('>I', (version << 24) | flags), *parts)


MATRIX = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)


def mp4(samples, sps_nal, pps_nal):
    timescale, delta = 1000, 1000 // FPS
    duration = delta * len(samples)
    avcc = box(b'avcC', bytes([1, 66, 0xC0, 10, 0xFF, 0xE1]), struct.pack('>H', len(sps_nal)), sps_nal,
               bytes([1]), struct.pack('>H', len(pps_nal)), pps_nal)
    avc1 = box(b'avc1', bytes(6), struct.pack('>H', 1), bytes(16), struct.pack('>HH', WIDTH, HEIGHT),
               struct.pack('>II', 0x480000, 0x480000), bytes(4), struct.pack('>H', 1), bytes(32),
               struct.pack('>Hh', 0x18, -1), avcc)
    ftyp = box(b'ftyp', b'isom', struct.pack('>I', 0x200), b'isomiso2avc1mp41')

    def moov(chunk_offset):
        stbl = box(b'stbl',
                   full(b'stsd', 0, 0, struct.pack('>I', 1), avc1),
                   full(b'stts', 0, 0, struct.pack('>III', 1, len(samples), delta)),
                   full(b'stss', 0, 0, struct.pack('>II', 1, 1)),
                   full(b'stsc', 0, 0, struct.pack('>IIII', 1, 1, len(samples), 1)),
                   full(b'stsz', 0, 0, struct.pack('>II', 0, len(samples)), *[struct.pack('>I', len(s)) for s in samples]),
                   full(b'stco', 0, 0, struct.pack('>II', 1, chunk_offset)))
        minf = box(b'minf', full(b'vmhd', 0, 1, bytes(8)),
                   box(b'dinf', full(b'dref', 0, 0, struct.pack('>I', 1), full(b'url ', 0, 1))), stbl)
        mdia = box(b'mdia',
                   full(b'mdhd', 0, 0, struct.pack('>IIII', 0, 0, timescale, duration), struct.pack('>HH', 0x55C4, 0)),
                   full(b'hdlr', 0, 0, bytes(4), b'vide', bytes(12), b'VideoHandler\0'), minf)
        tkhd = full(b'tkhd', 0, 3, struct.pack('>IIIII', 0, 0, 1, 0, duration), bytes(8),
                    struct.pack('>hhhH', 0, 0, 0, 0), MATRIX, struct.pack('>II', WIDTH << 16, HEIGHT << 16))
        mvhd = full(b'mvhd', 0, 0, struct.pack('>IIII', 0, 0, timescale, duration), struct.pack('>IH', 0x10000, 0x100),
                    bytes(10), MATRIX, bytes(24), struct.pack('>I', 2))
        return box(b'moov', mvhd, box(b'trak', tkhd, mdia))

    mdat_header = 8
    offset = len(ftyp) + len(moov(0)) + mdat_header
    data = b''.join(samples)
    return ftyp + moov(offset) + box(b'mdat', data)


def main():
    s, p = sps(), pps()
    frames = [idr_frame()] + [repeat_frame(n) for n in range(1, FPS * SECONDS)]
    samples = [struct.pack('>I', len(f)) + f for f in frames]
    with open('src/main/res/raw/intro_video.mp4', 'wb') as out:
        out.write(mp4(samples, s, p))


if __name__ == '__main__':
    main()
