<#-- First line: the subject; the rest: the body. Model: name, source, parserError, injectorError,
     generalError, parserErrorLineNumbers, injectorErrorLineNumbers, errorMsgs, attachments. -->
[${name}] Erreurs d'intégration IBU : ${source!}
Erreurs lors de l'intégration de ${source!} :
<#if parserError>
- lignes illisibles : ${parserErrorLineNumbers?join(", ")}
</#if>
<#if injectorError>
- lignes non intégrées : ${injectorErrorLineNumbers?join(", ")}
</#if>
<#if generalError>
- erreur générale
</#if>
<#list errorMsgs as msg>
<#if msg??>
  ${msg}
</#if>
</#list>
<#if attachments?has_content>
Les lignes en erreur sont jointes, précédées de l'entête du fichier.
</#if>
