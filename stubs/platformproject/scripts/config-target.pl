#!/usr/bin/perl
# Stand-in for a WR Linux platform project's scripts/config-target.pl (QEMU simulator configuration and
# control), written from its caller com.belretec.te.tcf.core.wrl AbstractSimulatorLauncher. Runs in the platform project folder
# and keeps instance N there in .config-target/: N.xml (the options), N.pid and N.log of the running target.
# The simulated target is the stand-in TCF agent listening on the host port of TARGET_QEMU_TCF_RPORT.
use strict;
use warnings;
use Cwd 'getcwd';
use IO::Socket::INET;
use POSIX qw(setsid WNOHANG);

sub fail { print "error: $_[0]\n"; exit 1 }

my ($cmd, @args) = @ARGV;
$cmd //= '';
my %opt;
while (defined(my $a = shift @args)) { $opt{$a} = $a eq '-in' ? shift @args : 1 }
if ($cmd eq 'list') { print "*qemu\n"; exit 0 }
my $n = $opt{'-in'};
fail("no instance number (-in N)") unless defined $n && $n =~ /^\d+$/;
my $root = getcwd();
my $dir = "$root/.config-target";
mkdir $dir;
my ($xml, $pidf) = ("$dir/$n.xml", "$dir/$n.pid");

sub running {
	open(my $f, '<', $pidf) or return 0;
	my $pid = <$f>;
	return $pid && kill(0, $pid) ? $pid : 0;
}

# The options of the instance; the defaults (with a free host port for the agent) on first use
sub options {
	if (!-f $xml) {
		my $s = IO::Socket::INET->new(Listen => 1, LocalAddr => '127.0.0.1', LocalPort => 0) or fail("no free port: $!");
		my $port = $s->sockport;
		close $s;
		open(my $f, '>', $xml) or fail("cannot write $xml: $!");
		print $f <<"END";
<?xml version="1.0" encoding="UTF-8"?>
<qemu instance="$n">
	<option name="TARGET_QEMU_KERNEL" value="$root/export/qemux86-64-vmlinux-symbols">
		<info type="file" default="" validator=""/>
		<description>Kernel image the simulated target boots</description>
	</option>
	<option name="TARGET_QEMU_MEM" value="256">
		<info type="long" default="256" validator=""/>
		<description>Memory of the simulated target (MB)</description>
	</option>
	<option name="TARGET_VIRT_ENET_TYPE" value="user">
		<info type="choice" default="user;tuntap" validator=""/>
		<description>Network: user (target ports forwarded to host ports) or tuntap (target reached directly)</description>
	</option>
	<option name="TARGET_QEMU_TCF_RPORT" value="tcp:${port}::1534">
		<info type="string" default="" validator=""/>
		<description>TCF agent port forwarding: protocol:host port:target address:target port</description>
	</option>
</qemu>
END
		close $f;
	}
	open(my $f, '<', $xml) or fail("cannot read $xml: $!");
	local $/;
	return <$f>;
}

sub option { options() =~ /name="$_[0]" value="([^"]*)"/ ? $1 : '' }

if ($cmd eq 'config' && $opt{'-xmlout'}) {
	print options();
} elsif ($cmd eq 'config' && $opt{'-xmlin'}) {
	local $/;
	my $in = <STDIN>;
	fail("no options for instance $n given") unless $in =~ /<qemu instance="$n">/;
	open(my $f, '>', $xml) or fail("cannot write $xml: $!");
	print $f $in;
	close $f;
} elsif ($cmd eq 'start' && $opt{'-o'}) {
	print "qemu-system-x86_64 -m ", option('TARGET_QEMU_MEM'), " -kernel ", option('TARGET_QEMU_KERNEL'),
		" -append \"console=ttyS0 ip=127.0.0.1::127.0.0.1:255.0.0.0\"\n";
} elsif ($cmd eq 'start') {
	fail("instance $n is already running") if running();
	my $port = (split /:/, option('TARGET_QEMU_TCF_RPORT'))[1] or fail("no host port in TARGET_QEMU_TCF_RPORT");
	my $java = $ENV{JAVA_HOME} ? "$ENV{JAVA_HOME}/bin/java" : 'java';
	my $pid = fork // fail("cannot fork: $!");
	if (!$pid) {
		setsid();
		open(STDIN, '<', '/dev/null');
		open(STDOUT, '>', "$dir/$n.log");
		open(STDERR, '>&', \*STDOUT);
		exec($java, '-cp', "$ENV{WIND_HOME}/../target/classes", 'tcf.stubs.agent.Agent', "-sTCP::$port") or exit 127;
	}
	open(my $f, '>', $pidf) or fail("cannot write $pidf: $!");
	print $f $pid;
	close $f;
	for (1 .. 150) {
		exit 0 if IO::Socket::INET->new(PeerAddr => '127.0.0.1', PeerPort => $port);
		fail("the simulated target ended, see $dir/$n.log") if waitpid($pid, WNOHANG);
		select(undef, undef, undef, 0.1);
	}
	fail("the simulated target does not listen on port $port");
} elsif ($cmd eq 'status') {
	exit(running() ? 1 : 0);
} elsif ($cmd eq 'stop') {
	my $pid = running() or fail("instance $n is not running");
	kill('TERM', $pid);
	unlink $pidf;
} else {
	fail("unknown command: $cmd");
}
exit 0;
