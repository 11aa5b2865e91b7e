// build/android.groovy - runs inside gmavenplus-plugin:execute at generate-sources.
// Bound variables: project, session, log.  What it does, in order:
//  1. every resolved dependency of type "aar" is unpacked once to target/aar/<g>__<a>__<v>/, its res/
//     patched for aapt v1 (fixupRes), and the Maven Artifact object is re-pointed at the AAR's classes.jar
//     (merged with libs/*.jar if any) with an ArtifactHandler whose addedToClasspath=true.  kotlin-maven-plugin,
//     maven-compiler-plugin and surefire read project.artifacts later, so they all see the classes.
//     Runtime-scoped deps are promoted to compile (kotlinc needs supertypes from "implementation" deps).
//  2. jars whose META-INF/*.kotlin_module was written by Kotlin >= 2 get a copy without it (kotlinc 1.7.22 crashes).
//  3. aapt v1 compiles src/main/res + all runtime AARs' res (app first = highest priority) + src/main/assets into
//     target/resources.ap_ and the app's R.java; each library package gets an R.java with only its own symbols
//     (from its R.txt) and the app's final ids.
//  4. writes com/android/tools/test_config.properties (Robolectric binary resources) as a test resource.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile

File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
// -Dx=y on the command line wins over <properties> in the pom
def props = new Properties(); props.putAll(project.properties); props.putAll(session.userProperties)

def classesHandler = new DefaultArtifactHandler('aar')
classesHandler.extension = 'jar'
classesHandler.language = 'java'
classesHandler.addedToClasspath = true

// aapt v1 is stricter than aapt2 about some things found in AAR res/. Patch the unpacked copy.
FIXUPS_VERSION = '5'
def fixupRes(File res) {
    if (!res.isDirectory()) return
    res.eachDirMatch(~/values.*/) { vdir ->
        vdir.eachFileMatch(~/.*\.xml/) { f ->
            String s = f.getText('UTF-8')
            // <attr name="android:alpha" format="float"/> inside a declare-styleable re-defines a framework
            // attr for aapt1 ("Attribute "android:alpha" has already been defined"): drop the format.
            String t = s.replaceAll(/<attr\b[^>]*>/) { String tag ->
                tag.contains('name="android:') ? tag.replaceAll(/\s+format="[^"]*"/, '') : tag
            }
            // aapt2 shorthand <id name="x"/> is unknown to aapt1 ("Found tag id where item is expected")
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            // <dimen name="x">30%</dimen> (material >= 1.6): aapt1 "Fraction types not allowed"
            t = t.replaceAll(/<dimen\s+name="([^"]+)">\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            if (t != s) f.setText(t, 'UTF-8')
        }
    }
    // aapt1 does not accept forward references to ids that are declared later (@+id) in the same file
    // (material_clock_period_toggle.xml: app:checkedButton="@id/..."): turn @id/ into @+id/ outside values/.
    res.eachDir { dir ->
        if (dir.name.startsWith('values')) return
        dir.eachFileMatch(~/.*\.xml/) { f ->
            String s = f.getText('UTF-8')
            String t = s.replace('"@id/', '"@+id/')
            if (t != s) f.setText(t, 'UTF-8')
        }
    }
}

def resLibs = []      // [pkg:, res:, id:] in Maven resolution order
def extraJars = []
long t0 = System.currentTimeMillis()

for (a in project.artifacts) {
    // AndroidX POMs put Gradle "implementation" deps in runtime scope; kotlinc still needs them to see
    // supertypes (e.g. DrawerLayout -> customview's Openable). Promote runtime -> compile.
    if (a.scope == 'runtime') a.scope = 'compile'
    if (a.type != 'aar') continue
    File aarFile = a.file
    File dir = new File(aarRoot, "${a.groupId}__${a.artifactId}__${a.version}")
    File stamp = new File(dir, '.unpacked')
    String stampText = aarFile.path + ' fixups=' + FIXUPS_VERSION
    if (!stamp.isFile() || stamp.text != stampText) {
        dir.deleteDir(); dir.mkdirs()
        String root = dir.canonicalPath + File.separator
        new ZipFile(aarFile).withCloseable { zf ->
            zf.entries().each { e ->
                File out = new File(dir, e.name)
                if (!out.canonicalPath.startsWith(root)) throw new IllegalStateException("bad entry ${e.name} in ${aarFile}")
                if (e.directory) { out.mkdirs(); return }
                out.parentFile.mkdirs()
                zf.getInputStream(e).withCloseable { ins -> Files.copy(ins, out.toPath(), StandardCopyOption.REPLACE_EXISTING) }
            }
        }
        fixupRes(new File(dir, 'res'))
        stamp.text = stampText
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) new JarOutputStream(new FileOutputStream(classes)).close()
    // AARs may carry extra jars in libs/ (emoji2 1.2+: libs/repackaged.jar with flatbuffers).
    // One Maven artifact = one file, so merge them into classes-all.jar.
    File libsDir = new File(dir, 'libs')
    def libJars = libsDir.isDirectory() ? libsDir.listFiles().findAll { it.name.endsWith('.jar') }.sort { it.name } : []
    if (libJars) {
        File merged = new File(dir, 'classes-all.jar')
        if (!merged.isFile() || merged.lastModified() < stamp.lastModified()) {
            def seen = [] as Set
            new java.util.zip.ZipOutputStream(new FileOutputStream(merged)).withCloseable { zos ->
                ([classes] + libJars).each { jf ->
                    new ZipFile(jf).withCloseable { zf ->
                        zf.entries().each { e ->
                            if (e.directory || !seen.add(e.name)) return
                            zos.putNextEntry(new java.util.zip.ZipEntry(e.name))
                            zf.getInputStream(e).withCloseable { zos << it }
                            zos.closeEntry()
                        }
                    }
                }
            }
        }
        classes = merged
        extraJars.addAll(libJars)
    }
    a.file = classes
    a.artifactHandler = classesHandler

    if (a.scope in ['compile', 'runtime']) {
        def manifest = new groovy.xml.XmlSlurper(false, false).parse(new File(dir, 'AndroidManifest.xml'))
        String pkg = manifest.'@package'.text()
        File res = new File(dir, 'res')
        boolean hasRes = res.isDirectory() && res.listFiles().any { it.isDirectory() && it.list().length > 0 }
        resLibs << [pkg: pkg, res: hasRes ? res : null, id: "${a.groupId}:${a.artifactId}:${a.version}", dir: dir]
    }
}
// Kotlin 1.7.22 cannot parse META-INF/*.kotlin_module written by Kotlin >= 2.0 (it skips the 'flags'
// int for major version 2 -> "InvalidProtocolBufferException: Protocol message contained an invalid tag
// (zero)"; seen with com.google.testparameterinjector 1.25 from Robolectric). Give kotlinc a copy without them.
File compatDir = new File(target, 'kotlin-compat')
for (a in project.artifacts) {
    File f = a.file
    if (f == null || !f.name.endsWith('.jar') || !f.isFile()) continue
    def bad = []
    new ZipFile(f).withCloseable { zf ->
        zf.entries().findAll { it.name.startsWith('META-INF/') && it.name.endsWith('.kotlin_module') }.each { e ->
            def ins = new DataInputStream(zf.getInputStream(e))
            int n = ins.readInt(); int major = n > 0 ? ins.readInt() : 0
            ins.close()
            if (major >= 2) bad << e.name
        }
    }
    if (!bad) continue
    File copy = new File(compatDir, f.name)
    if (!copy.isFile() || copy.lastModified() < f.lastModified()) {
        copy.parentFile.mkdirs()
        new ZipFile(f).withCloseable { zf ->
            new java.util.zip.ZipOutputStream(new FileOutputStream(copy)).withCloseable { zos ->
                zf.entries().each { e ->
                    if (e.name in bad) return
                    zos.putNextEntry(new java.util.zip.ZipEntry(e.name))
                    if (!e.directory) zf.getInputStream(e).withCloseable { zos << it }
                    zos.closeEntry()
                }
            }
        }
    }
    log.info("kotlin-compat: ${a.artifactId} without ${bad}")
    a.file = copy
}
if (extraJars) log.info("AAR libs/*.jar merged into classes-all.jar: ${extraJars*.name}")
log.info("AARs: ${resLibs.size()} runtime AARs (${resLibs.count { it.res }} with res) unpacked in ${System.currentTimeMillis() - t0} ms")

// ---- aapt ----
File manifest = new File(base, 'src/main/AndroidManifest.xml')
File appRes = new File(base, 'src/main/res')
File assets = new File(base, 'src/main/assets')
File rDir = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')
rDir.deleteDir(); rDir.mkdirs()
List<String> frameworks = (props['aapt.framework'] ?: '/usr/share/android-framework-res/framework-res.apk').split(',')*.trim().findAll { it }

File symDir = new File(target, 'aapt-symbols'); symDir.mkdirs()
def cmd = [props['aapt.bin'] ?: 'aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path,
           '--min-sdk-version', props['aapt.minSdk'] ?: '21',
           '--target-sdk-version', props['aapt.targetSdk'] ?: '34',
           '-J', rDir.path, '-F', apk.path, '--output-text-symbols', symDir.path,
           '-S', appRes.path]
resLibs.findAll { it.res }.each { cmd += ['-S', it.res.path] }
frameworks.each { cmd += ['-I', it] }
if (assets.isDirectory()) cmd += ['-A', assets.path]
t0 = System.currentTimeMillis()
def proc = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) {
    log.error("aapt command: " + cmd.join(' '))
    log.error(out.toString()); log.error(err.toString())
    throw new IllegalStateException("aapt failed with exit code ${proc.exitValue()}")
}
def aaptWarn = err.toString().readLines().findAll { it.trim() }
if (aaptWarn) log.warn("aapt stderr:\n" + aaptWarn.take(40).join('\n'))
log.info("aapt: app R.java + ${apk.name} (${apk.length()} bytes) in ${System.currentTimeMillis() - t0} ms")
new File(target, 'aapt-command.txt').text = cmd.join(' ') + '\n'

// Library R classes: like AGP, each library package gets an R with only ITS symbols (from the AAR's
// R.txt) but the app's final ids (from aapt's R.txt). --extra-packages would instead copy the full app R
// (~2 MB of Java) into every one of ~40 packages (83 MB of R.java, +10 s javac).
def appSyms = [:]   // "type name" -> [javaType, value]
new File(symDir, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) appSyms["${m[0][2]} ${m[0][3]}"] = [m[0][1], m[0][4]]
}
int libR = 0
String appPkg = new groovy.xml.XmlSlurper(false, false).parse(manifest).'@package'.text()
resLibs.groupBy { it.pkg }.each { pkg, libs ->
    if (pkg == appPkg) return
    def wanted = new LinkedHashMap<String, List>()
    libs.each { lib ->
        File rtxt = new File(lib.dir, 'R.txt')
        if (rtxt.isFile()) rtxt.eachLine { line ->
            def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) /
            if (m) { String k = "${m[0][2]} ${m[0][3]}"; if (appSyms[k]) wanted[k] = appSyms[k] }
        }
    }
    if (!wanted) return
    def byType = wanted.groupBy { k, v -> k.split(' ')[0] }
    def sb = new StringBuilder("/* generated from R.txt by build/android.groovy */\npackage ${pkg};\n\npublic final class R {\n")
    byType.each { type, entries ->
        sb << "  public static final class ${type} {\n"
        entries.each { k, v ->
            String name = k.split(' ')[1]
            String val = v[0] == 'int[]' ? "new int[] ${v[1]}" : v[1]
            sb << "    public static ${v[0] == 'int[]' ? '' : 'final '}${v[0]} ${name} = ${val};\n"
        }
        sb << "  }\n"
    }
    sb << "}\n"
    File rOut = new File(rDir, pkg.replace('.', '/') + '/R.java')
    rOut.parentFile.mkdirs(); rOut.text = sb.toString(); libR++
}
log.info("library R classes from R.txt: ${libR}")
project.addCompileSourceRoot(rDir.path)

// ---- Robolectric binary-resources config ----
// Robolectric 4.18.1 (DefaultManifestFactory) reads android_merged_manifest, android_resource_apk and
// android_custom_package; android_merged_assets is ignored (assets are read from the .ap_, hence aapt -A).
File cfgRoot = new File(target, 'generated-test-resources/android')
File cfg = new File(cfgRoot, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p['android_merged_manifest'] = manifest.absolutePath
p['android_merged_assets'] = assets.absolutePath
p['android_resource_apk'] = apk.absolutePath
p['android_custom_package'] = appPkg
cfg.withWriter('ISO-8859-1') { p.store(it, 'generated by build/android.groovy') }
def r = new Resource(); r.directory = cfgRoot.path
project.addTestResource(r)
