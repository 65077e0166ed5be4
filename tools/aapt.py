#!/usr/bin/env python3
"""Android part of the Maven build: Maven puts no AAR on a class path and runs no aapt.

Reads target/aars.txt (maven-dependency-plugin build-classpath of the AARs), unpacks each AAR's
classes into target/classes, runs Debian's aapt over the app's and the AARs' resources, compiles the
app's R and each library's R (with the merged ids) into target/classes, and writes Robolectric's
test_config.properties."""
import os, re, subprocess, zipfile, glob, shutil

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
CLASSES, WORK = os.path.join(T, 'classes'), os.path.join(T, 'aar')
PKG = 'xyz.veldenia.xhdwallpapers'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')

def unpack(aar):
    out = os.path.join(WORK, os.path.basename(aar)[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in glob.glob(os.path.join(out, 'classes.jar')) + glob.glob(os.path.join(out, 'libs/*.jar')):
        with zipfile.ZipFile(jar) as z:
            z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith('META-INF/')])
    for f in glob.glob(os.path.join(out, 'res/**/*.xml'), recursive=True):
        s = open(f, encoding='utf-8').read()
        s2 = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', s)
        if '/values' in f:
            s2 = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), s2)
        else:
            s2 = s2.replace('"@id/', '"@+id/')
        if s2 != s:
            open(f, 'w', encoding='utf-8').write(s2)
    return out

def symbols(path):
    """R.txt lines by (type, name)."""
    out = {}
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out

def write_r(pkg, names, app, rdir):
    by_type = {}
    for (typ, name) in names:
        if (typ, name) in app:
            by_type.setdefault(typ, []).append((name,) + app[(typ, name)])
    body = []
    for typ, items in sorted(by_type.items()):
        fields = ''.join('    public static %s %s = %s;\n' % (jt, n, v) for n, jt, v in items)
        body.append('  public static final class %s {\n%s  }\n' % (typ, fields))
    d = os.path.join(rdir, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('package %s;\npublic final class R {\n%s}\n' % (pkg, ''.join(body)))

def main():
    os.makedirs(CLASSES, exist_ok=True)
    aars = [a for a in open(os.path.join(T, 'aars.txt')).read().strip().split(os.pathsep) if a]
    dirs = [unpack(a) for a in aars]
    rdir, symdir = os.path.join(T, 'generated-r'), os.path.join(T, 'r')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    os.makedirs(symdir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
           '-S', os.path.join(ROOT, 'src/main/res')]
    for d in dirs:
        if os.path.isdir(os.path.join(d, 'res')):
            cmd += ['-S', os.path.join(d, 'res')]
    cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', rdir,
            '--output-text-symbols', symdir, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    app = symbols(os.path.join(symdir, 'R.txt'))
    for d in dirs:
        rtxt = os.path.join(d, 'R.txt')
        if os.path.isfile(rtxt) and os.path.getsize(rtxt):
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
            if pkg != PKG:
                write_r(pkg, symbols(rtxt), app, rdir)
    subprocess.run(['javac', '-nowarn', '-d', CLASSES] + glob.glob(os.path.join(rdir, '**/R.java'), recursive=True), check=True)
    conf = os.path.join(CLASSES, 'com/android/tools')
    os.makedirs(conf, exist_ok=True)
    open(os.path.join(conf, 'test_config.properties'), 'w').write(
        'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n'
        % (os.path.join(T, 'resources.ap_'), MANIFEST, os.path.join(ROOT, 'src/main/assets'), PKG))

main()
