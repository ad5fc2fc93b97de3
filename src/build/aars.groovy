// Runs in the initialize phase: Maven puts no AAR on a class path, so each AAR is unpacked
// under target/aars/, its classes.jar stands in for it on the compile and test class paths,
// and its res/ and manifest package are handed to aapt through project properties.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def target = new File(project.build.directory)
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'aar'
handler.language = 'java'
def res = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(target, "aars/${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!dir.exists()) {
        new ZipFile(artifact.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { entry ->
                def out = new File(dir, entry.name)
                out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(entry).bytes
            }
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) {
        new ZipOutputStream(new FileOutputStream(jar)).close()
    }
    artifact.artifactHandler = handler
    artifact.file = jar
    def resDir = new File(dir, 'res')
    if (resDir.exists() && resDir.list().length > 0) {
        res << "-S ${resDir}"
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}
project.properties['aapt.res'] = res.join(' ')
project.properties['aapt.packages'] = packages.collect { it + ':' }.join('')

new File(target, 'generated-sources/aapt').mkdirs()
