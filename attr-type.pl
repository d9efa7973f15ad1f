#!/usr/bin/perl
# attr-type.pl T DIR - moves the attr resource type of the package 0x7f from type id 0x01 to type id T.
# Debian's aapt (v1) insists that attr is the first type, but hand-kept R classes carry attr ids
# 0x7fTTxxxx from another build. android-prep.sh lets aapt give the attrs 0x7f01xxxx (same entry ids, from
# public.xml), then this swaps the type ids 0x01 and T in the compiled table and in every compiled XML file
# (DIR holds the unzipped resources.ap_); the text files (R.txt, R.java) are swapped by android-prep.sh.
use strict;
use warnings;
use File::Find;

my ($t, $dir) = (hex($ARGV[0]), $ARGV[1]);
sub id { my $v = shift; my $p = $v >> 16;
  return $p == 0x7f01 ? (0x7f00 | $t) << 16 | ($v & 0xffff) : $p == (0x7f00 | $t) ? 0x7f01 << 16 | ($v & 0xffff) : $v }
sub u16 { unpack 'v', substr(${$_[0]}, $_[1], 2) }
sub u32 { unpack 'V', substr(${$_[0]}, $_[1], 4) }
sub set32 { substr(${$_[0]}, $_[1], 4) = pack 'V', $_[2] }
sub fix_id { set32($_[0], $_[1], id(u32($_[0], $_[1]))) }
# Res_value at $o: references (1), attributes (2) and their dynamic forms (7, 8) hold resource ids
sub fix_value { my ($b, $o) = @_; my $type = ord substr($$b, $o + 3, 1);
  fix_id($b, $o + 4) if $type == 1 || $type == 2 || $type == 7 || $type == 8 }
sub type_id { my ($b, $o) = @_; my $v = ord substr($$b, $o, 1);
  substr($$b, $o, 1) = chr($v == 1 ? $t : $v == $t ? 1 : $v) }

sub table {
  my $b = shift; my $end = length $$b;
  my $o = u16($b, 2);
  while ($o < $end) {
    my ($type, $hs, $size) = (u16($b, $o), u16($b, $o + 2), u32($b, $o + 4));
    if ($type == 0x0200 && u32($b, $o + 8) == 0x7f) {
      # type strings: the name at index 0 and at index T-1 change places
      my $ts = $o + u32($b, $o + 268); my $offs = $ts + u16($b, $ts + 2);
      my ($a, $z) = (u32($b, $offs), u32($b, $offs + 4 * ($t - 1)));
      set32($b, $offs, $z); set32($b, $offs + 4 * ($t - 1), $a);
      my $c = $o + $hs;
      while ($c < $o + $size) {
        my ($ct, $chs, $cs) = (u16($b, $c), u16($b, $c + 2), u32($b, $c + 4));
        type_id($b, $c + 8) if $ct == 0x0202;
        if ($ct == 0x0201) {
          type_id($b, $c + 8);
          my ($n, $start) = (u32($b, $c + 12), u32($b, $c + 16));
          for my $i (0 .. $n - 1) {
            my $e = u32($b, $c + $chs + 4 * $i); next if $e == 0xffffffff;
            $e += $c + $start;
            my ($es, $flags) = (u16($b, $e), u16($b, $e + 2));
            if ($flags & 1) {
              fix_id($b, $e + 8);
              my $m = $e + $es;
              for (1 .. u32($b, $e + 12)) { fix_id($b, $m); fix_value($b, $m + 4); $m += 12 }
            } else { fix_value($b, $e + $es) }
          }
        }
        $c += $cs;
      }
    }
    $o += $size;
  }
}

sub xml {
  my $b = shift; my $o = u16($b, 2);
  while ($o < length $$b) {
    my ($type, $hs, $size) = (u16($b, $o), u16($b, $o + 2), u32($b, $o + 4));
    if ($type == 0x0180) { for (my $i = $o + $hs; $i < $o + $size; $i += 4) { fix_id($b, $i) } }
    if ($type == 0x0102) {
      my $x = $o + $hs; my ($start, $asize, $count) = (u16($b, $x + 8), u16($b, $x + 10), u16($b, $x + 12));
      fix_value($b, $x + $start + $_ * $asize + 12) for 0 .. $count - 1;
    }
    fix_value($b, $o + $hs + 4) if $type == 0x0104;
    $o += $size;
  }
}

find({ no_chdir => 1, wanted => sub {
  return unless -f $_ && (/\.xml$/ || /resources\.arsc$/);
  open my $h, '<:raw', $_ or die "$_: $!"; my $b = do { local $/; <$h> }; close $h;
  return unless length $b >= 8;
  my $kind = u16(\$b, 0);
  if ($kind == 0x0002) { table(\$b) } elsif ($kind == 0x0003) { xml(\$b) } else { return }
  open $h, '>:raw', $_ or die "$_: $!"; print $h $b; close $h;
} }, $dir);
